/*
 * Records a short video from the camera into a new mp4 in the temporary folder, shows the elapsed
 * time while recording, and then lets the user retake or confirm. Surface callbacks open and
 * configure the camera preview. startRecord hands the unlocked camera to a MediaRecorder and
 * starts a one-second timer, and stopRecord releases the recorder, the timer and, when asked, the
 * camera. An accelerometer listener stores the latest reading, which decides the orientation hint
 * and the reported output size each time recording starts. Confirming wraps the file in a
 * CacheFile and returns it as the activity result. The camera, mediaRecorder, isRecording and
 * timeCount fields are shared by all these paths.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.photoedit.PhotoEditorContants;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.utils.CameraAutoFocusManager;
import com.teltano.loochadroid.utils.MediaData;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 小视频录制
 */
public class ActLoochaVideoRecorder extends DLActFragmentBaseForPhotoEditor implements SurfaceHolder.Callback, View.OnClickListener, MediaRecorder.OnInfoListener {

    /**
     * These two constants are swapped when initCamera copies them, giving videoWidth 320 and
     * videoHeight 480 for the portrait preview.
     */
    private static final int DEFAULT_PREVIEW_WIDTH = 480;
    private static final int DEFAULT_PREIVEW_HEIGHT = 320;

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * A code from 0 to 3 that is passed to SyncFile.getRotationDegree; the back camera uses 1 and
     * the front camera uses 3, and optionSrcSize may override it.
     */
    int videoRotation=1;

    private int currentCameraFacing;
    private int cameraCount;
    private int currentCameraId=0;

    View ctrlV;
    ImageView flashLightV;
    ImageView switchCameraV;
    TextView recordTime;
    TextView retakeV;
    TextView confirmV;
    ImageView ctrlRecord;
    Timer mTimer;
    /**
     * Counts the timer ticks of the current recording, which is the number of seconds elapsed; it
     * decides when stopping is allowed.
     */
    int timeCount=0;

    /**
     * Only a user choice: the torch is applied in initCamera, and only while isRecording is also
     * true.
     */
    boolean isFlashing=false;

    MediaRecorder mediaRecorder;
    int videoWidth;
    int videoHeight;

    CameraAutoFocusManager autoFocusManager;

    /**
     * These stay null until the first accelerometer event, and optionSrcSize skips orientation
     * handling until all three are set.
     */
    Float accInX;
    Float accInY;
    Float accInZ;

    final int TYPE_GAL_MAGNETIC=1;
    final int TYPE_MAGNETIC=2;
    SensorManager manager;

    boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_recorder);
        surfaceView = (SurfaceView) findViewById(R.id.id_video_recorder_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are needed on old platform versions for camera preview; newer
        // versions ignore this type.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        ctrlV = findViewById(R.id.id_editor_menu_layout);
        flashLightV = (ImageView) findViewById(R.id.id_flash_light);
        switchCameraV = (ImageView) findViewById(R.id.id_switch_camera);
        recordTime = (TextView) findViewById(R.id.id_time);
        retakeV = (TextView) findViewById(R.id.id_cancel);
        confirmV = (TextView) findViewById(R.id.id_ok);
        ctrlRecord = (ImageView) findViewById(R.id.id_start_record);
        flashLightV.setOnClickListener(this);
        switchCameraV.setOnClickListener(this);
        retakeV.setOnClickListener(this);
        confirmV.setOnClickListener(this);
        ctrlRecord.setOnClickListener(this);

        currentCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        videoRotation = 1;
        cameraCount = Camera.getNumberOfCameras();
        // With only one camera there is nothing to switch to, so the switch button is hidden from
        // the start.
        if (cameraCount == 1) {
            switchCameraV.setVisibility(View.INVISIBLE);
        }
        // With timeCount at 0 this shows "00:00:00".
        recordTime.setText(getChallengeRemainingTimeByMillisecond(timeCount));

        manager = (SensorManager) that.getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered only when an accelerometer exists; otherwise the acc fields
        // stay null and the recording keeps the rotation set by the camera facing.
        if (supportOrientationType() == TYPE_MAGNETIC) {
            Sensor oriSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            manager.registerListener(mAccListener, oriSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Makes sure the folder used by getMediaFilePath exists before any recording tries to
        // write there.
        File dir = new File(PhotoEditorContants.LOOCHA_TMP_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /****
     *
     * @return 有加速度传感器时返回 TYPE_MAGNETIC，否则返回 -1
     */
    int supportOrientationType() {

        boolean isHasAccelerometer = false;

        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor item : sensors) {
            if (item.getType() == Sensor.TYPE_ACCELEROMETER) {
                isHasAccelerometer = true;
            }
        }
        // Returns TYPE_MAGNETIC (2) when any sensor in the list is an accelerometer, otherwise -1;
        // TYPE_GAL_MAGNETIC is never returned.
        return isHasAccelerometer ? TYPE_MAGNETIC : -1;
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.id_start_record) {
            // isRecording is set before startRecord so that initCamera, which startRecord calls,
            // applies the torch if flash is on.
            if (!isRecording) {
                isRecording = true;
                ctrlRecord.setImageResource(R.drawable.ic_record_stop);
                flashLightV.setVisibility(View.INVISIBLE);
                switchCameraV.setVisibility(View.INVISIBLE);
                startRecord();
            } else {
                // The first tick fires at once and sets timeCount to 1, and the next one a second
                // later sets it to 2, so a stop is accepted only once the display reads 00:00:01.
                // Earlier taps show a toast and recording continues.
                if (timeCount < 2) {
                    Toast.makeText(that, R.string.str_video_record_short, Toast.LENGTH_LONG).show();
                } else {
                    isRecording = false;
                    ctrlV.setVisibility(View.VISIBLE);
                    ctrlV.bringToFront();
                    ctrlRecord.setVisibility(View.INVISIBLE);
                    // Passing true also releases the camera, so the preview freezes until a retake
                    // reopens it.
                    stopRecord(true);
                }
            }
        } else if (btnId == R.id.id_flash_light) {
            if (isFlashing) {
                isFlashing = false;
                flashLightV.setImageResource(R.drawable.bg_flash_off);
            } else {
                isFlashing = true;
                flashLightV.setImageResource(R.drawable.bg_flash_on);
            }
        } else if (btnId == R.id.id_switch_camera) {
            switchCamera();
        } else if (btnId == R.id.id_cancel) {
            // Retake restores the record controls and reopens the camera, because stopRecord(true)
            // released it; the earlier file at recordPath is not deleted here.
            flashLightV.setVisibility(View.VISIBLE);
            switchCameraV.setVisibility(View.VISIBLE);
            ctrlRecord.setVisibility(View.VISIBLE);
            ctrlRecord.setImageResource(R.drawable.ic_record_start);
            ctrlV.setVisibility(View.INVISIBLE);
            openCamera(currentCameraId);
            timeCount = 0;
            recordTime.setText(getChallengeRemainingTimeByMillisecond(timeCount));
        } else if (btnId == R.id.id_ok) {
            // recordPath and the outPut sizes come from the most recent
            // configAndStartMediaRecorder and optionSrcSize calls.
            File file = new File(recordPath);
            FileMetaData metaData = new FileMetaData();
            metaData.fileSize = file.length();
            metaData.srcHeight = outPutHeight;
            metaData.srcWidth = outPutWidth;
            metaData.thumbnailHeight = outPutHeight;
            metaData.thumbnailWidth = outPutWidth;
            CacheFile cf = MediaData.createLocalCacheFile(recordPath, 5, metaData);
            Intent intent = new Intent();
            // The caller reads the CacheFile back from the "_result_file" extra.
            intent.putExtra("_result_file", cf);
            that.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void startRecord() {
        // openCamera catches its own failures and leaves camera null, so a second null check is
        // the only sign that the open failed.
        if (camera == null) {
            openCamera(currentCameraId);
            if (camera == null) {
                Toast.makeText(that, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
                restoreRecordControls();
                return;
            }
        } else {
            try {
                // The camera is already open, so it is only reconfigured; this is what turns on
                // the torch now that isRecording is true.
                initCamera();
            } catch (IOException e) {
                releaseCameraResource();
                e.printStackTrace();
                restoreRecordControls();
                return;
            }
        }
        configAndStartMediaRecorder();
        // configAndStartMediaRecorder sets mediaRecorder to null when prepare or start fails.
        if (mediaRecorder == null) {
            restoreRecordControls();
            return;
        }
        mTimer = new Timer();
        // The task runs on a timer thread, so the label update and the counter increment are
        // posted to the UI thread. Each tick shows the current count as seconds and then adds one.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTime.setText(getChallengeRemainingTimeByMillisecond(timeCount * 1000));
                        timeCount++;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Undoes the changes made when recording began; the flash button returns only for the back
     * camera, and the switch button only when there is more than one camera.
     */
    private void restoreRecordControls() {
        isRecording = false;
        ctrlRecord.setImageResource(R.drawable.ic_record_start);
        if (currentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            flashLightV.setVisibility(View.VISIBLE);
        }
        if (cameraCount > 1) {
            switchCameraV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recorder is released first, because its release path reconnects the camera, which must
     * happen before the camera itself is released.
     */
    void stopRecord(boolean isClosePreview) {
        releaseMediaRecordResource();
        if (isClosePreview) {
            releaseCameraResource();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera and attaches the holder but does not start the preview; surfaceChanged
        // runs initCamera, which sets the parameters and starts it.
        if (camera == null) {
            try {
                camera = Camera.open(currentCameraId);
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                releaseCameraResource();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {
                initCamera();
            } catch (Exception e) {
                releaseCameraResource();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCameraResource();
    }

    /**
     * Stops autofocus before releasing the camera, then clears the preview callback and nulls the
     * field, so later null checks treat the camera as closed.
     */
    private void releaseCameraResource() {
        if (camera != null) {
            if (autoFocusManager != null) {
                autoFocusManager.stop();
                autoFocusManager = null;
            }
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @SuppressLint("NewApi")
    private void initCamera() throws IOException {
        // Sets the recording hint, frame rate, torch state and portrait orientation, then starts
        // the preview and replaces any autofocus manager with one bound to the current camera.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setRecordingHint(true);
            if (this.isSupportFlashlight(that)) {
                if (isRecording&&isFlashing) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                params.setRecordingHint(true);
            }
            videoWidth = DEFAULT_PREIVEW_HEIGHT;
            videoHeight = DEFAULT_PREVIEW_WIDTH;
            params.setPreviewFrameRate(24);
            camera.setParameters(params);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            if (autoFocusManager != null) {
                autoFocusManager.stop();
                autoFocusManager = null;
            }
            String model = Build.MODEL;
            // No autofocus manager is created when Build.MODEL equals either of these two values.
            if (!TextUtils.equals(model, "HM 1SW") && !TextUtils.equals(model, "MI 4C")) {
                autoFocusManager = new CameraAutoFocusManager(this, camera);
            }
        }
    }

    private void switchCamera() {
        if (camera != null) {
            releaseCameraResource();
        }
        // Toggles between front and back, turns flash off, and hides the flash button while the
        // front camera is in use.
        if (currentCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            videoRotation = 1;
            flashLightV.setVisibility(View.VISIBLE);
            isFlashing = false;
        } else if (currentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            currentCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            videoRotation = 3;
            flashLightV.setVisibility(View.INVISIBLE);
            isFlashing = false;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Picks the first camera whose facing matches; if none matches, currentCameraId keeps its
        // old value and that camera is reopened.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == currentCameraFacing) {
                currentCameraId = i;
                break;
            }
        }
        openCamera(currentCameraId);
    }

    String recordPath;

    String getMediaFilePath() {
        // The millisecond timestamp makes each recording a new file instead of overwriting the
        // last one.
        return PhotoEditorContants.LOOCHA_TMP_PATH + "orig_mini_video_" + System.currentTimeMillis() + ".mp4";
    }


    @SuppressLint("NewApi")
    private void configAndStartMediaRecorder() {
        if (mediaRecorder != null) {
            releaseMediaRecordResource();
        }
        if (camera != null) {
            // The camera must be unlocked before MediaRecorder.setCamera can use it;
            // releaseMediaRecordResource later reconnects it.
            camera.unlock();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // The sources must be set before setProfile, and setOutputFile must be called before
        // prepare, as MediaRecorder requires.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        // Reads the latest accelerometer values here, so the orientation is the one held at the
        // moment recording starts.
        optionSrcSize(videoWidth, videoHeight);
        mediaRecorder.setOrientationHint(SyncFile.getRotationDegree(videoRotation));
        mediaRecorder.setOnInfoListener(this);
        recordPath = getMediaFilePath();
        mediaRecorder.setOutputFile(recordPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            e.printStackTrace();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            try {
                if (camera != null) {
                    camera.reconnect();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Any open camera is closed first, because only one Camera instance per id can be held at a
     * time.
     */
    private void openCamera(int cameraIndex) {
        if (camera != null) {
            releaseCameraResource();
        }
        try {
            camera = Camera.open(cameraIndex);
            initCamera();
        } catch (Exception e) {
            releaseCameraResource();
            e.printStackTrace();
        }
    }

    /**
     * Scans the system feature list for the camera-flash feature and stops at the first match.
     */
    public boolean isSupportFlashlight(Context context) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        for (FeatureInfo f : features) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { // 判断设备是否支持闪光灯
                flag = true;
                break;
            }
        }
        return flag;
    }

    int outPutWidth;
    int outPutHeight;

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // When the recorder reports info code 800, the recorder, camera and timer are released.
        if (what == 800) {
            stopRecord(true);
        }
    }

    private void releaseMediaRecordResource() {
        if (mediaRecorder != null) {
            try {
                // The error listener is cleared first so that no error callback arrives for a
                // recorder that is being torn down.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                // If stop, reset or release throws, the same recorder is retried 50 ms later on
                // the UI thread, and release still runs there even if stop or reset fails again.
                final MediaRecorder tmpMR=mediaRecorder;
                ctrlRecord.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tmpMR.stop();
                            tmpMR.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpMR.release();
                    }
                },50);
            } finally {
                // The field is cleared in every case so the next start creates a new recorder, and
                // the camera lock taken by MediaRecorder is reacquired with reconnect.
                mediaRecorder = null;
                try {
                    if (camera != null) {
                        camera.reconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back, stop and destroy each call stopRecord(true); releases that are repeated find null
        // fields and do nothing.
        stopRecord(true);
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        stopRecord(true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopRecord(true);
        super.onDestroy();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; for example, 3725000 gives 1, 2 and 5,
     * so the result is "01:02:05".
     */
    public static String getChallengeRemainingTimeByMillisecond(long millisecond) {
        final int hourDistance = (60 * 60 * 1000);
        final int minuteDistance = (60 * 1000);
        final int secondDistance = 1000;
        int hour = (int) (millisecond / hourDistance);
        int minute = (int) ((millisecond % hourDistance) / minuteDistance);
        int second = (int) (((millisecond % hourDistance) % minuteDistance) / secondDistance);
        return getFormatTimeString(hour) + ":" + getFormatTimeString(minute) + ":" + getFormatTimeString(second);
    }

    /**
     * Holds the last accelerometer reading and copies it into the boxed acc fields on each event.
     */
    SensorEventListener mAccListener = new SensorEventListener() {
        //加速度传感器
        float[] values = new float[3];

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copies the array so later changes to the event buffer cannot alter the stored
                // reading.
                values = sensorEvent.values.clone();
            }
            accInX = values[0];
            accInY = values[1];
            accInZ = values[2];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    public void onPause() {
        if (manager != null) {
            // The last reading stays in accInX..Z until onResume registers the listener again.
            manager.unregisterListener(mAccListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the listener again only if an accelerometer is still reported, using the same
        // sensor and rate as onCreate.
        if (manager != null && supportOrientationType() == TYPE_MAGNETIC) {
            Sensor oriSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            manager.registerListener(mAccListener, oriSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static String getFormatTimeString(int time) {
        // Pads single digits with a zero, so 7 becomes "07" and 12 stays "12".
        return time < 10 ? "0" + time : "" + time;
    }

    /**
     * The outPut sizes are written only into the FileMetaData on confirm; the recorder's own frame
     * size comes from the CamcorderProfile.
     */
    void optionSrcSize(int width, int height) {
        outPutWidth = width;
        outPutHeight = height;
        if (accInX != null && accInY != null && accInZ != null) {
            // A strong sideways X reading (beyond ±4.5) sets the height to width²/height; with 320
            // and 480 this gives 320 by 213, with code 2 for negative X and 0 for positive X.
            if (-10 < accInX && accInX < -4.5) {
                outPutWidth = width;
                outPutHeight = (width * width) / height;
                videoRotation = 2;
            } else if (4.5 < accInX && accInX < 10) {
                outPutWidth = width;
                outPutHeight = (width * width) / height;
                videoRotation = 0;
            }
            // The Y check runs after the X check and can override its rotation code (1 for
            // positive Y, 3 for negative), but it leaves the computed size unchanged.
            if (3 < accInY && accInY < 10) {
                videoRotation = 1;
            } else if (-10 < accInY && accInY < -3) {
                videoRotation = 3;
            }
        }
    }
}
