package com.zenlafen.guards.ui.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenlafen.guards.tools.CameraUtil;
import com.zenlafen.guards.tools.DebugLog;

import java.io.IOException;
import java.util.List;

final class SosSurfaceCallback implements SurfaceHolder.Callback {
    final SosActivity sosActivity;

    SosSurfaceCallback(SosActivity activity) {
        this.sosActivity = activity;
    }

    /**
     * An already running preview is released and the camera opened again before it is
     * re-attached, so a size change restarts the camera on the new holder.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.logMessage(SosActivity.class, "surfaceChanged");
        if (sosActivity.previewing) {
            sosActivity.releaseCamera();
            surfaceCreated(holder);
        }
        try {
            sosActivity.camera.setPreviewDisplay(holder);
            sosActivity.camera.startPreview();
            sosActivity.previewing = true;
            // Orientation is set only after the preview starts and previewing is set; any exception
            // here is printed and swallowed.
            SosActivity.setCameraDisplayOrientation(sosActivity, sosActivity.cameraId, sosActivity.camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // When no front camera opens, the surface is left without a preview and nothing more is
        // set up.
        sosActivity.camera = sosActivity.openFrontCamera();
        if (null != sosActivity.camera) {
            Camera.Parameters parameters = sosActivity.camera.getParameters();
            // The picture size is applied before the preview starts, since changing it afterwards
            // would need a restart.
            Camera.Size bestPicSize = CameraUtil.findBestPictureSize(parameters);
            parameters.setPictureSize(bestPicSize.width, bestPicSize.height);
            sosActivity.camera.setParameters(parameters);
            try {
                sosActivity.camera.setPreviewDisplay(sosActivity.surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sosActivity.camera.startPreview();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            }
        }

    }

    /**
     * Releasing the camera here keeps it from staying held after the surface goes away.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        sosActivity.releaseCamera();
        sosActivity.previewing = false;
    }
}
