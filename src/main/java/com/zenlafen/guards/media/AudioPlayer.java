/*
 * Plays one audio clip at a time through a shared MediaPlayer and animates the AnimationDrawable
 * background of the ImageView that started it. loadAndPlay maps a stored path to a file in
 * StoragePaths.audioDir, downloads the file if it is missing, and passes it to play. play stops
 * any current clip before it starts the new one. Together, player, currentPath and currentView
 * record what is playing. updateAnimation reads them so that a view bound to the playing path
 * shows the running animation.
 */
package com.zenlafen.guards.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.DebugLog;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

public class AudioPlayer {
    MediaPlayer player;
    ImageView currentView;

    private ImageView previousView;

    private String currentPath = "";

    private static AudioPlayer instance;

    public static AudioPlayer getInstance(){
        if(instance == null) instance = new AudioPlayer();
        return instance;
    }

    /**
     * The animation starts only when path is the loaded clip and a player still exists. After
     * completion, player is null, so the view is reset to its first frame.
     */
    public void updateAnimation(ImageView view, String path){
        if(path.equals(currentPath) && player != null){
            animate(view, true);
        } else {
            animate(view, false);
        }
    }

    /**
     * Tapping the clip that is already loaded stops it and does not restart it. Tapping a
     * different clip stops the current one, even while it is still preparing, and plays the new one.
     */
    public void play(ImageView view, String path) {
        try {
            if (player != null) {
                if (previousView != null) {
                    animate(previousView, false);
                }
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
                // The toggle check runs only after the old player is released, so asking for the
                // same path ends playback either way. Clearing currentPath makes updateAnimation
                // stop animating that view.
                if (currentPath.equals(path)) {
                    currentPath = "";
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // If stopping or releasing throws, execution falls through and the new clip is started
            // anyway.
            e.printStackTrace();
        }
        currentPath = path;
        // The next play call stops animating previousView, and stop() does not clear it.
        previousView = view;
        currentView = view;
        player = new MediaPlayer();
        File file = new File(path);
        try {
            player.setDataSource(file.getAbsolutePath());
            // Preparation is asynchronous. Playback and the animation begin only in onPrepared, so
            // a clip that never finishes preparing never animates.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    animate(currentView, true);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    animate(currentView, false);
                    mediaPlayer.release();
                    // This clears player but leaves currentPath set. A later play of the same path
                    // therefore starts the clip again instead of toggling it off.
                    player = null;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void animate(ImageView view, boolean isStart) {
        if (view != null) {
            // The view's background must be an AnimationDrawable, or this cast throws
            // ClassCastException. A null view is ignored.
            AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
            if (isStart) {
                if (!drawable.isRunning()) drawable.run();
            } else {
                drawable.stop();
                // Resetting to frame 0 leaves the icon on its idle frame instead of wherever the
                // animation stopped.
                drawable.selectDrawable(0);
            }
        }
    }

    public void loadAndPlay(String path, final ImageView view){
        File file;
        // A path with backslashes takes its third segment as the file name. For example, a\b\c.amr
        // becomes a/b/c.amr, splits into [a, b, c.amr] and maps to audioDir + c.amr. Such a path
        // needs at least three segments.
        if(path.contains("\\")) {
            file = new File(StoragePaths.audioDir + path.replace("\\","/").split("/")[2]);
        } else {
            file = new File(path);
        }
        if(!file.exists()) {
            download(path, view);
        } else {
            play(view,file.getPath());
        }
    }

    private void download(final String path, final ImageView view){
        DebugLog.logMessage(AudioPlayer.class,""+path);
        // The download is saved in audioDir under the same third path segment that loadAndPlay
        // looks up, so the next call plays the local copy.
        HttpRequests.getRequest("http://files.example/guards/upload/" + path.replace("\\","/"))
                .build().execute(new FileCallBack(StoragePaths.audioDir,
                path.replace("\\","/")
                        .split("/")[2]){
            @Override
            public void onResponse(File response) {
                onFile(response);
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed download is only logged. Nothing plays and the view is not animated.
                DebugLog.logMessage(AudioPlayer.class,"error");
            }

            public void onFile(File file) {
                DebugLog.logMessage(AudioPlayer.class,"success");
                if(file != null){
                    // This plays against the view captured when the download started, even if the
                    // user has tapped another clip since.
                    play(view, file.getPath());
                }
            }
        });
    }

    /**
     * Ends playback and clears the playing state without calling stop() on the player. An
     * IllegalStateException from release is ignored, and previousView keeps its value.
     */
    public void stop() {
        if(currentView != null) animate(currentView, false);
        currentView = null;
        currentPath = "";
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (IllegalStateException e) {
        }
    }
}
