/*
 * Requests the user's live-stream token on an IO thread and builds the list from the reply's
 * "streams" array on the main thread. A failed request shows an empty list instead. show passes
 * over the array once for each of the three ORDER groups, adds a header before the first stream of
 * each group, and opens the stream whose event_id matches the "stream_id" extra. The opened flag
 * is kept in the saved state, so a recreated screen does not open that stream a second time.
 */
package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.LiveStreamAdapter;
import ecommerce.plobalapps.preview.cache.AppPreferences;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.livestream.LiveStreamClient;
import ecommerce.plobalapps.shopify.livestream.LiveStreamUrls;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.livestream.LiveStreamInfo;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * The store's live streams (those the live-stream token of the user comes with): live ones first,
 * then upcoming, then ended, each group under its header. With a "stream_id" extra (a push about
 * a stream) that stream opens at once.
 */
public class LiveStreamingListActivity extends AppCompatActivity {
    /**
     * Sets the order of the groups; any status other than in_progress or ended counts as upcoming,
     * so each stream falls into exactly one group.
     */
    private static final String[] ORDER = {"in_progress", "upcoming", "ended"};
    private Disposable request;
    /**
     * Set once the pushed stream has been opened, and restored in onCreate from "stream_opened".
     */
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming_list);
        opened = savedInstanceState != null && savedInstanceState.getBoolean("stream_opened");
        RecyclerView list = findViewById(R.id.live_stream_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        Customer customer = SDKUtility.getCustomer();
        // Built the same way as the user id in LiveStreamingActivity: the customer's id tail and
        // first name, or the device id with "-Guest".
        String user = customer != null && customer.id != null
                ? customer.id.substring(customer.id.lastIndexOf('/') + 1) + "-" + customer.firstName
                : CurrencyFormatter.getInstance(this).getMacId() + "-Guest";
        request = LiveStreamClient.Companion.getInstance()
                .get(LiveStreamUrls.INSTANCE.createTokenUrl(AppConfig.appDetails.getMyshopify_domain(), user))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> show(list, new JSONObject(reply).getJSONArray("streams")), error -> show(list, new JSONArray()));
    }

    private void show(RecyclerView list, JSONArray streams) throws Exception {
        findViewById(R.id.live_stream_progress).setVisibility(View.GONE);
        Gson gson = new Gson();
        List<LiveStreamInfo> rows = new ArrayList<>();
        String wanted = getIntent().getStringExtra("stream_id");
        for (String group : ORDER) {
            boolean headed = false;
            // Each group rescans the whole array; within a group, streams keep the order they have
            // in the reply.
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String status = stream.optString("status");
                // Matching ignores case, but the kind is lowercased so that it equals an ORDER
                // entry: "IN_PROGRESS" becomes "in_progress", while a missing status gives "" and
                // counts as upcoming.
                String kind = status.equalsIgnoreCase("in_progress") || status.equalsIgnoreCase("ended") ? status.toLowerCase() : "upcoming";
                if (!kind.equals(group)) {
                    continue;
                }
                if (!headed) {
                    // A header row is a LiveStreamInfo parsed from viewType 0 and the status
                    // string of the group's first stream, written as that stream wrote it.
                    rows.add(gson.fromJson(new JSONObject().put("viewType", 0).put("status", status).toString(), LiveStreamInfo.class));
                    headed = true;
                }
                rows.add(gson.fromJson(stream.toString(), LiveStreamInfo.class));
                // Checking opened first means at most one stream opens; when there is no stream_id
                // extra, wanted is null and equals never matches.
                if (!opened && stream.optString("event_id").equals(wanted)) {
                    opened = true;
                    // lastModified is 0 when the stream has none.
                    open(stream.toString(), stream.optLong("lastModified"));
                }
            }
        }
        // Header rows count too, so the empty view shows only when no stream came back at all.
        findViewById(R.id.live_stream_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(new LiveStreamAdapter(this, rows));
    }

    /** Opens a stream as a tap on its row does: saved for LiveStreamingActivity, which then starts. */
    private void open(String streamJson, long lastModified) {
        AppPreferences preferences = AppPreferences.getInstance(this);
        // This key must match the one LiveStreamingActivity reads; otherwise that screen finds no
        // stream and closes.
        preferences.saveValue("livestreaming" + getString(R.string.integrations), streamJson);
        preferences.saveValue(AppConfig.livestreaming_last_modified, String.valueOf(lastModified));
        startActivity(new Intent(this, LiveStreamingActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps the pushed stream from opening again after the activity is
        // recreated.
        outState.putBoolean("stream_opened", opened);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Disposing drops a reply still in flight, so show never runs on a destroyed screen.
            request.dispose();
        }
        super.onDestroy();
    }
}
