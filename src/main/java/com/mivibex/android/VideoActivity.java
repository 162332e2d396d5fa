/*
 * Plays the video whose address arrives in the video_url intent extra. A rotating loading view
 * stays on screen until the player reports it is prepared, and any playback error shows a toast
 * and closes the screen.
 */
package com.mivibex.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        mLoading = findViewById(R.id.videoscreenLoading);
        mLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

        // The extra must be present, since Uri.parse needs a non-null string.
        String url = getIntent().getStringExtra("video_url");

        VideoView video = (VideoView) findViewById(R.id.videoscreen);
        video.setOnErrorListener(this);
        video.setOnPreparedListener(this);
        video.setVideoURI(Uri.parse(url));
        video.setMediaController(new MediaController(this));
        video.requestFocus();
        video.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), R.string.error_loading_video, Toast.LENGTH_LONG).show();
        finish();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoading.setVisibility(View.GONE);
        // Hiding the view does not stop the running rotation, so the animation is cleared as well.
        mLoading.clearAnimation();
    }
}
