package com.zenlafen.guards.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.ui.comm.BaseActivityNoTitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SOS: shows the front camera, takes one picture once the preview runs, stores it as an SOS
 * picture (type 0) and uploads it, which opens the help event on the server.
 */
public class SosActivity extends BaseActivityNoTitle implements Camera.PictureCallback {
    /**
     * cameraId holds the index of the camera that openFrontCamera opened, and
     * setCameraDisplayOrientation reads that camera's CameraInfo with it.
     */
    Camera camera;
    int cameraId;
    boolean previewing;
    SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        surfaceView = (SurfaceView) findViewById(R.id.surface_ac_sos);
        surfaceView.getHolder().addCallback(new SosSurfaceCallback(this));
    }

    /**
     * Returns null, after telling the user the alarm failed, when the device has no front camera.
     */
    Camera openFrontCamera() {
        // Only the first front-facing camera is used. A back camera is never opened as a fallback.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                return Camera.open(i);
            }
        }
        ToastUtil.showLongToast(this, "没有前置摄像头，求救发送失败");
        // The activity is closing, but callers still get null and must check for it before using
        // the camera.
        finish();
        return null;
    }

    /**
     * Sets camera to null afterwards, so a second call does nothing.
     */
    void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * SosSurfaceCallback calls this once the preview runs, so the SOS picture is taken here too.
     */
    static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270. Example: front camera with
        // orientation 270 and the display at 90 gives (360 - 0) % 360 = 0.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front image is mirrored, so the turn is counted the other way.
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            // Example: back camera with orientation 90 and the display at 0 gives 90.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        // activity must be a SosActivity, because it receives the picture. Each call takes one
        // more picture.
        camera.takePicture(null, null, (SosActivity) activity);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = StoragePaths.picDir + DateFormatter.fileTimestamp() + ".jpg";
        // The folder must exist before the stream opens. Otherwise FileOutputStream throws, and
        // the failure toast shows.
        new File(StoragePaths.picDir).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
            // The picture is recorded locally before the upload starts.
            VideoListTable.addVideo(this, path, GuardsAPP.getUserName(this), 0, 1);
            HttpRequests.uploadFile(getApplicationContext(), new File(path), 0, System.currentTimeMillis() + "");
            ToastUtil.showLongToast(this, "求救信息已发出");
        } catch (IOException e) {
            ToastUtil.showLongToast(this, "求救发送失败");
        }
        // Runs on both success and failure, so the screen never waits for a second picture.
        finish();
    }
}
