package com.zenlafen.guards.ui.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.ToastUtil;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoActivity videoActivity;

    /**
     * The camera index and flash flag are kept until the surface exists, because the camera opens
     * only in surfaceCreated.
     */
    public VideoSurfaceCallback(VideoActivity activity, int cameraIndex, boolean flashEnabled) {
        this.videoActivity = activity;
        this.cameraId = 0;
        this.flashOn = false;
        cameraId = cameraIndex;
        flashOn = flashEnabled;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        videoActivity.openCamera(cameraId, flashOn);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (videoActivity.camera != null) {
            // Each surface change starts a focus pass; on success the pass is cancelled straight
            // away.
            videoActivity.camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        try {
                            videoActivity.camera.cancelAutoFocus();
                        } catch (RuntimeException e) {
                            ToastUtil.showLongToast(videoActivity, videoActivity.getString(R.string.videoac_have_no_lagal_power));
                            videoActivity.finish();
                        }
                    }
                }
            });
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoActivity.camera != null) {
            // The preview stops before release, and the field is nulled so later callbacks skip
            // the dead camera.
            videoActivity.camera.stopPreview();
            videoActivity.camera.release();
            videoActivity.camera = null;
        }
    }

    private int cameraId;
    private boolean flashOn;
}
