package com.pierfrancescosoffritti.androidyoutubeplayer.core.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * The app's full-screen YouTube player (the served player library has none): the product page's
 * video (extra "url", its YouTube id) plays from the second it had reached (extra "position").
 */
public class YoutubeFullScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        getLifecycle().addObserver(playerView);
        setContentView(playerView);
        String videoId = getIntent().getStringExtra("url");
        float second = getIntent().getFloatExtra("position", 0f);
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer player) {
                player.loadVideo(videoId, second);
            }
        });
    }
}
