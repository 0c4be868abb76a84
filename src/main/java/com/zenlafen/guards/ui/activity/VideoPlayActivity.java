/*
 * Plays the video whose path arrives in the "path" intent extra, looping it, with a tap toggling
 * pause and play. Playback is set up again on each resume and stopped on pause if it was playing.
 */
package com.zenlafen.guards.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.zenlafen.guards.R;

public class VideoPlayActivity extends BaseActivity {

    VideoView videoView;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        videoView = (VideoView) findViewById(R.id.video_ac_video_play);
        videoPath = getIntent().getStringExtra("path");

        setTitleText(getString(R.string.short_video));
        bindVideoTouch();
    }

    private void startPlayback() {
        videoView.setVideoPath(videoPath);
        videoView.start();
        // The prepared listener starts the player and turns on looping. The earlier start takes
        // effect only once preparation completes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
    }

    /**
     * Set for 200 ms after each toggle, so the several touch events of one tap toggle playback
     * only once.
     */
    boolean touchLocked = false;
    Handler handler = new Handler();

    private void bindVideoTouch() {
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!touchLocked) {
                    touchLocked = true;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touchLocked = false;
                        }
                    }, 200);
                }
                // Every touch is consumed, whether or not it toggled playback.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets a fade-out animation for leaving this screen.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
