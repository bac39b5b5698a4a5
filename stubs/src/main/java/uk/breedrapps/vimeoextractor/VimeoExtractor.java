package uk.breedrapps.vimeoextractor;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the Vimeo extractor library, which no registry serves: with only the calls
 * the app makes. It reads a video's player configuration from Vimeo's player host (the system property
 * vimeo_player_url, by default https://player.vimeo.com/, which the start and the tests point at the
 * store stand-in) at video/<id>/config and hands on its progressive streams by quality ("540p" ...), on a
 * background thread.
 */
public class VimeoExtractor {
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();
    private final OkHttpClient client = new OkHttpClient();

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    /** The video with this Vimeo id. */
    public void fetchVideoWithIdentifier(String identifier, String referrer, OnVimeoExtractionListener listener) {
        new Thread(() -> {
            Request.Builder request = new Request.Builder()
                    .url(System.getProperty("vimeo_player_url", "https://player.vimeo.com/") + "video/" + identifier + "/config");
            if (referrer != null) {
                request.header("Referer", referrer);
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                JSONArray progressive = new JSONObject(response.body().string()).getJSONObject("request")
                        .getJSONObject("files").getJSONArray("progressive");
                VimeoVideo video = new VimeoVideo();
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject stream = progressive.getJSONObject(i);
                    video.getStreams().put(stream.getString("quality"), stream.getString("url"));
                }
                listener.onSuccess(video);
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }).start();
    }

    /** The video of a Vimeo page's URL: its last path segment is the id. */
    public void fetchVideoWithURL(String url, String referrer, OnVimeoExtractionListener listener) {
        String path = url.replaceAll("[?#].*$", "").replaceAll("/+$", "");
        fetchVideoWithIdentifier(path.substring(path.lastIndexOf('/') + 1), referrer, listener);
    }
}
