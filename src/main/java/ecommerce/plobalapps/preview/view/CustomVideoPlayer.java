package ecommerce.plobalapps.preview.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A product video in the image gallery: a VideoView set up with a source, muted or not, looping or
 * not, with or without controls; prepare() loads it (and starts it when auto-play is on).
 */
public class CustomVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private String source;
    private boolean muted;
    private boolean autoPlay;
    private boolean showController = true;
    private boolean repeat;
    private boolean prepared;

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public CustomVideoPlayer setSource(String source) {
        this.source = source;
        return this;
    }

    public CustomVideoPlayer setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public CustomVideoPlayer setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public CustomVideoPlayer setShowController(boolean showController) {
        this.showController = showController;
        return this;
    }

    public void setRepeatMode(boolean repeat) {
        this.repeat = repeat;
    }

    /** Loads the source; once loaded, it plays at once when auto-play is on. */
    public void prepare() {
        prepared = true;
        videoView.setMediaController(showController ? new MediaController(getContext()) : null);
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setVideoURI(Uri.parse(source));
        if (autoPlay) {
            videoView.start();
        }
    }

    private void onPrepared(MediaPlayer player) {
        player.setLooping(repeat);
        if (muted) {
            player.setVolume(0f, 0f);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        videoView.start();
    }

    public void pausePlayback() {
        videoView.pause();
    }
}
