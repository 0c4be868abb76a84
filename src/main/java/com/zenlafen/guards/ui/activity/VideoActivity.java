/*
 * Records a short video while the user holds the record button, then returns the file's path to
 * the caller. openCamera opens the camera, picks a preview size and starts the preview. A press
 * starts a MediaRecorder through toggleRecording, plus a background thread that steps the round
 * progress bar every 250 ms until the release or the step limit. Sliding up past a threshold marks
 * the clip to be discarded. A release after more than one second stops recording and, if still
 * saving, stores the clip and finishes with RESULT_OK. Tapping the preview focuses the camera
 * there.
 */
package com.zenlafen.guards.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.ui.view.RoundProgressBarWidthNumber;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends Activity {

    private SurfaceView preview;
    private String videoPath;
    Camera camera;
    Button recordButton;
    MediaRecorder recorder;
    CircleImageView settingsImage;
    TextView tipText;
    long pressStartTime;
    RoundProgressBarWidthNumber progressBar;
    /**
     * Number of progress steps. At one step per 250 ms, the 40 steps cap a clip at about ten
     * seconds before the thread stops it.
     */
    int maxProgress = 40;
    /**
     * Whether a release keeps the clip. updateCancelHint sets and clears it, and finishOnce clears
     * it so the result is returned at most once.
     */
    private boolean saveOnRelease = true;
    private VideoSurfaceCallback previewCallback;
    private Camera.Size previewSize;
    Button flashButton;

    /**
     * Torch state behind the flash button. Each click applies the opposite mode and then flips
     * this flag.
     */
    boolean flashOn = false;
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads, changes and writes back the whole parameter set, so camera must already be
            // open through openCamera.
            Camera.Parameters p = camera.getParameters();
            DebugLog.logKeyValue("VideoActivity", "on");
            if (flashOn) {
                flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                flashButton.setBackgroundResource(R.drawable.ic_flash_on);
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(p);
            flashOn = !flashOn;
        }
    };

    /**
     * Upward slide in pixels, set in initViews from 50 dp. Moving past it on release means the
     * clip is not returned.
     */
    int slideThreshold;
    int pressState = 1;                                            //状态：0:按下 1:释放
    /**
     * True while no press is being handled. A down starts recording only when idle, and the stop
     * paths set it back.
     */
    boolean idle = true;
    /**
     * Keeps the release branch from running again while an earlier release is still being handled.
     */
    boolean finishing = false;
    /**
     * Raw screen Y at the start of the press. Slide distance is this minus the current Y, so it is
     * positive when moving up.
     */
    float pressStartY = 0;
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressState = 0;
                    if (idle) {
                        idle = false;

                        // Starts a recorder only if none is running. toggleRecording also needs
                        // idle to be false, which was just set above.
                        if (recorder == null) {
                            toggleRecording();
                        }
                        pressStartTime = System.currentTimeMillis();
                        pressStartY = event.getRawY();
                        tipText.setText(R.string.basechat_top_slip_cancellation);
                        tipText.setVisibility(View.VISIBLE);
                        recordButton.setBackgroundResource(R.drawable.shape_circle_green_r30);
                    }
                    settingsImage.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    progressBar.setVisibility(View.GONE);
                    settingsImage.setVisibility(View.VISIBLE);
                    recordButton.setBackgroundResource(R.drawable.shape_circle_white_30);
                    // pressState 0 means this release follows a down. toggleRecording's failure
                    // path sets it to 1, so that release does nothing here.
                    if (!finishing && pressState == 0) {
                        finishing = true;
                        /**
                         * 计算，防止过快关闭touch而导致recorder 一直为非空
                         */
                        if (System.currentTimeMillis() - pressStartTime > 1000) {
                            toggleRecording();
                            tipText.setVisibility(View.GONE);
                            idle = true;
                            finishing = false;
                            // A release within slideThreshold of the start returns the clip. With
                            // a 150 px threshold, moving up 100 px saves it and 200 px does not,
                            // and returnResult checks saveOnRelease as well.
                            if (pressStartY - event.getRawY() < slideThreshold) {
                                returnResult();
                            }
                        } else {
                            // A press of one second or less leaves the recorder running and
                            // returns no result. The delayed task below stops it.
                            tipText.setText(R.string.videoac_time_to_short);
                        }
                        // Posted for both branches. After a long press the recorder is already
                        // null, so the task does nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recorder != null) { //存视频时间可能过短
                                    toggleRecording();
                                    idle = true;
                                    finishing = false;
                                    tipText.setVisibility(View.GONE);
                                }
                            }
                        }, 500);
                    }
                    // Marking the press as over also ends the progress thread's loop, which runs
                    // only while pressState is 0.
                    pressState = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateCancelHint(event.getRawY());
                    break;
            }
            // Returning false does not consume the event, so the button's own touch handling still
            // sees it.
            return false;
        }
    };

    /**
     * 根据手指滑动位置，改变UI
     *
     * @param rowY
     */
    final void updateCancelHint(float rowY) {
        // Moving up more than slideThreshold turns the bar and button red and marks the clip to be
        // discarded. Moving back within it restores green and saving.
        if (pressStartY - rowY > slideThreshold) {
            progressBar.setPaintColor(getResources().getColor(R.color.message_fragment_red));
            recordButton.setBackgroundResource(R.drawable.shape_circle_red_30);
            saveOnRelease = false;
        } else {
            progressBar.setPaintColor(getResources().getColor(R.color.btn_unpressed_green));
            recordButton.setBackgroundResource(R.drawable.shape_circle_green_r30);
            saveOnRelease = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);

        initViews();
    }

    private void initViews() {
        previewCallback = new VideoSurfaceCallback(this, 0, false);

        recordButton = (Button) findViewById(R.id.paly_ib);
        preview = (SurfaceView) findViewById(R.id.sv);
        preview.getHolder().addCallback(previewCallback);

        progressBar = (RoundProgressBarWidthNumber) findViewById(R.id.roundBar_ac_video);
        tipText = (TextView) findViewById(R.id.txt_ac_video);
        settingsImage = (CircleImageView) findViewById(R.id.ima_ac_video_sets);

        recordButton.setOnTouchListener(recordTouchListener);
        flashButton = (Button) findViewById(R.id.btn_ac_video_lamp);
        flashButton.setOnClickListener(flashClickListener);

        // slideThreshold is set here, so the release check and updateCancelHint rely on initViews
        // having run.
        slideThreshold = DensityUtil.dip2px(this, 50.0F);
        bindPreviewTouch();
    }

    /**
     * bind touch event to surface view,auto focus camera
     */
    private void bindPreviewTouch() {
        preview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
                        Camera.Parameters parameter = camera.getParameters();
                        if (parameter == null) {
                            break;
                        }

                        // Maps the touch to the camera's focus space of -1000 to 1000 on each
                        // axis. For example, x 540 on a 1080 px wide screen gives 0, the centre.
                        float rect_x = ((x / DensityUtil.getScreenWidth(VideoActivity.this)) * 2000 - 1000);
                        float rect_y = ((y / DensityUtil.getScreenHeight(VideoActivity.this)) * 2000 - 1000);
                        // A 40-unit square in that space centred on the touch, added below with
                        // the weight 1000.
                        Rect r = new Rect((int) rect_x - 20, (int) rect_y - 20, (int) rect_x + 20,
                                (int) rect_y + 20);

                        areas.add(new Camera.Area(r, 1000));

                        // Any Throwable from these camera calls is only printed, and the touch is
                        // still consumed.
                        try {
                            parameter.setFocusAreas(areas);

                            parameter.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(parameter);
                            camera.autoFocus(new Camera.AutoFocusCallback() {

                                @Override
                                public void onAutoFocus(boolean success, Camera focusedCamera) {
                                }
                            });

                            camera.startPreview();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

                // Consuming every touch, including the down, makes sure this listener receives the
                // matching release that sets focus.
                return true;
            }
        });
    }

    /**
     * Starts recording when no recorder exists and a press is active (idle is false). Otherwise it
     * stops a running recorder. When neither holds, it only resets the progress bar to 0.
     */
    public void toggleRecording() {
        progressBar.setProgress(0);
        if (recorder == null && !idle) {
            try {
                // MediaRecorder can use the camera only after it is unlocked. The stop path locks
                // it again.
                camera.unlock();
                recorder = new MediaRecorder();
                recorder.setCamera(camera);

                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The 480p profile sets the output format, encoders, frame size and rates. The bit
                // rate is then overridden on the next line.
                recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
                // Bit rate is the preview height scaled to a width of 240, times 2400. A 1080×1920
                // preview gives 426 × 2400 = 1,022,400 bits per second.
                recorder.setVideoEncodingBitRate(scaledHeight(preview.getWidth(), preview.getHeight()) * 10 * 240);
                // Tags playback rotation as 90 degrees, the same angle openCamera gives the
                // display.
                recorder.setOrientationHint(90);

                if (previewSize != null) {
                    DebugLog.logKeyValue("VideoActivity1", previewSize.width + " " + previewSize.height + " " + scaledHeight(preview.getWidth(), preview.getHeight()));
                }
                // Each clip is named by the current time in milliseconds inside the video
                // directory, which is created if it does not exist.
                videoPath = StoragePaths.videoDir + System.currentTimeMillis() + ".mp4";
                File storageDir = new File(StoragePaths.videoDir);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                recorder.setOutputFile(videoPath);
                recorder.setPreviewDisplay(preview.getHolder().getSurface());
                // prepare has to come after every configuration call and before start, as
                // MediaRecorder's state order requires.
                recorder.prepare();
                recorder.start();

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(maxProgress);
                // The thread checks recorder and pressState, so the recorder must already be set,
                // as it is here.
                startProgressThread();
            } catch (IllegalStateException | IOException e) {
                // A recorder that cannot prepare or start is released and the screen closes, as
                // openCamera does; pressState 1 keeps this press's release from acting on it.
                recorder.release();
                recorder = null;
                pressState = 1;
                ToastUtil.showLongToast(this, getString(R.string.videoac_have_no_lagal_power));
                finish();
            }
        } else if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                progressBar.setVisibility(View.GONE);
                // Locking again returns the camera to this activity for preview and parameter
                // changes.
                camera.lock();

            } catch (Exception e) {
                // A stop that fails, as when no data was written, still releases the recorder.
                if (recorder != null) {
                    recorder.release();
                }
                recorder = null;
            }
        }
    }

    /**
     * Steps the progress on a background thread while a recorder exists and the button is held,
     * posting each value to the UI thread. Once the step count passes maxProgress it stops the
     * recording and returns the result.
     */
    private void startProgressThread() {
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (recorder != null && pressState == 0) {
                    // Copied to a final local because the posted Runnable runs later, after i has
                    // moved on.
                    final int progress = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    i++;

                    // The recorder is stopped on the UI thread, as the release path does, so the two
                    // never stop it at once and the camera is locked again.
                    if (i > maxProgress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recorder != null) { // the release may have stopped it first
                                    toggleRecording();
                                    returnResult();
                                }
                            }
                        });
                        break;
                    }
                    try {
                        // One step every 250 ms. An interrupt is printed and the loop simply goes
                        // on.
                        sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Acts only while saving. It ends the press, adds the clip to the video table with the user
     * name and the values 5 and 1, sets RESULT_OK with the path under "path", and finishes.
     */
    void returnResult() {
        if (saveOnRelease) {
            pressState = 1;
            Intent intent = new Intent();
            // return the result
            intent.putExtra("path", videoPath);
            VideoListTable.addVideo(this, videoPath, GuardsAPP.getUserName(this), 5, 1);
            setResult(RESULT_OK, intent);
            finishOnce();
        }
    }

    /**
     * Clears saveOnRelease before finishing, so a second call through returnResult neither saves
     * the clip again nor finishes again.
     */
    private synchronized void finishOnce() {
        if (saveOnRelease) {
            saveOnRelease = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开系统相机
     * flashModel false:关闭后置灯光模式
     * true:开启后置灯光模式
     */
    void openCamera(int cameraPosition, boolean flashModel) {
        try {
            camera = Camera.open(cameraPosition);
            camera.setDisplayOrientation(90);
            Camera.Parameters p = camera.getParameters();
            if (flashModel) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            // Uses the preview view's current size, so the view must already be laid out. p, flash
            // mode included, is written to the camera only when a size was chosen.
            previewSize = chooseBestPreviewSize(p.getSupportedPreviewSizes(),
                    preview.getWidth(), preview.getHeight());

            if (previewSize != null) {
                p.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(p);
            }
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            ToastUtil.showLongToast(this, getString(R.string.videoac_have_no_lagal_power));
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // height scaled to a width of 240
    private int scaledHeight(int width, int height) {
        // Integer math truncates, so 1080 by 1920 gives 426. A width of zero throws
        // ArithmeticException.
        return height * 240 / width;
    }

    /**
     * Returns null for a null list. Otherwise the first pass keeps, among sizes at least 480 high
     * and under 1200 wide, the one whose width/height is closest to the view's height/width. If
     * none qualify, the size whose height is closest to the view height is used.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> supportPreviewSizes, int width, int height) {

        double targetRatio = (double) height / width;
        if (supportPreviewSizes == null) {
            return null;
        } else {
            Camera.Size optimalSize = null;
            double minRatioDiff = 500;

            int targetHeight = height;

            // Try to find an size match aspect ratio and size
            for (Camera.Size size : supportPreviewSizes) {

                double ratio = (double) size.width / size.height;
                // The strict less-than keeps the earlier size on ties. For a 1080×1920 view the
                // target is 1.778, so 800×480 (1.667) beats 720×480 (1.5), and 1280×720 is skipped
                // for its width.
                if (size.height >= 480 && (Math.abs(ratio - targetRatio) < minRatioDiff) && size.width < 1200) {
                    optimalSize = size;
                    minRatioDiff = Math.abs(ratio - targetRatio);

                }
            }

            if (optimalSize == null) {
                double minDiff = Double.MAX_VALUE;
                for (Camera.Size size : supportPreviewSizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }
    }
}
