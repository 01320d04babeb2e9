/*
 * Records a short video with the legacy camera API and returns the file to the caller as the
 * activity result. The layout's surface callbacks open the camera and start its preview. Tapping
 * record unlocks the camera into a MediaRecorder and starts a one-second timer; tapping again
 * stops and releases both and shows the cancel/ok menu. Cancel reopens the camera for another
 * take, and ok wraps the output file in a CacheFile. Accelerometer readings, gathered while the
 * activity is resumed, choose the orientation hint and the width and height reported for the saved
 * video.
 */
package com.teltano.loochadroid.media;

import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.utils.OrientationListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActLoochaVideoRecorder extends ActSlidingFrame implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnClickListener {
	private Camera camera;
	int videoWidth;
	int videoHeight;

	MediaRecorder mediaRecorder;
	SurfaceView previewSurface;
	SurfaceHolder previewHolder;
	View editorMenu;
	TextView timeText;
	TextView cancelButton;
	TextView okButton;
	ImageView recordButton;
	ImageView flashButton;
	ImageView switchCameraButton;
	Timer recordTimer;
	File outputFile;
	/**
	 * Starting size for the search in startPreview; the size it finds is kept here and used by
	 * setVideoSize.
	 */
	int previewWidth = 320;
	int previewHeight = 240;
	/**
	 * Passed to SyncFile.getRotationDegree for the recorder's orientation hint: switchCamera sets
	 * 1 or 3 by facing, and updateOrientation may change it from the accelerometer.
	 */
	int orientation = 1;

	private int cameraFacing;
	private int cameraCount;
	private int cameraId = 0;

	int recordedSeconds = 0;
	boolean flashOn = false;
	final int MODE_VIDEO = 1;
	final int MODE_CANCEL = 2;
	boolean recording = false;
	SensorManager sensorManager;

	OrientationListener orientationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_recorder);

		previewSurface = (SurfaceView) findViewById(R.id.id_video_recorder_surface);
		previewHolder = previewSurface.getHolder();
		previewHolder.addCallback(this);
		// Push buffers are the surface type the legacy camera preview needs on old platform
		// versions.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		editorMenu = findViewById(R.id.id_editor_menu_layout);
		flashButton = (ImageView) findViewById(R.id.id_flash_light);
		switchCameraButton = (ImageView) findViewById(R.id.id_switch_camera);
		timeText = (TextView) findViewById(R.id.id_time);
		cancelButton = (TextView) findViewById(R.id.id_cancel);
		okButton = (TextView) findViewById(R.id.id_ok);
		recordButton = (ImageView) findViewById(R.id.id_start_record);

		flashButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		orientation = 1;
		// With only one camera, switching has nothing to switch to, so its button is hidden.
		cameraCount = Camera.getNumberOfCameras();
		if (cameraCount == 1) {
			switchCameraButton.setVisibility(View.INVISIBLE);
		}
		timeText.setText(formatDuration(recordedSeconds));
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Makes sure the temporary directory exists before any recording writes its output file
		// there.
		File dir = new File(LoochaCookie.tmpDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
	}

	/**
	 * Returns 2 when any accelerometer is listed and -1 otherwise. onResume compares against 2.
	 */
	int hasAccelerometer() {
		boolean hasAccelerometer = false;
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				hasAccelerometer = true;
			}
		}
		if (hasAccelerometer) {
			return 2;
		} else {
			return -1;
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		// The record button toggles: the first tap starts recording, and the second stops it only
		// after two timer ticks, so a take needs at least about two seconds.
		if (id == R.id.id_start_record) {
			if (!recording) {
				// recording is set before startRecording so that startPreview, which it may call,
				// turns on the torch when flash is on.
				recording = true;
				recordButton.setImageResource(R.drawable.ic_record_stop);
				flashButton.setVisibility(View.INVISIBLE);
				switchCameraButton.setVisibility(View.INVISIBLE);
				startRecording();
			} else {
				if (recordedSeconds < 2) {
					Toast.makeText(this, R.string.micro_video_record_too_short, Toast.LENGTH_LONG).show();
				} else {
					recording = false;
					editorMenu.setVisibility(View.VISIBLE);
					editorMenu.bringToFront();
					recordButton.setVisibility(View.INVISIBLE);
					// Passing true also releases the camera, so the preview stops while the
					// cancel/ok menu is shown.
					stopRecording(true);
				}
			}
		} else if (id == R.id.id_flash_light) {
			if (flashOn) {
				flashOn = false;
				flashButton.setImageResource(R.drawable.bg_flash_off);
			} else {
				flashOn = true;
				flashButton.setImageResource(R.drawable.bg_flash_on);
			}
		} else if (id == R.id.id_switch_camera) {
			switchCamera();
		} else if (id == R.id.id_cancel) {
			flashButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setImageResource(R.drawable.ic_record_start);
			editorMenu.setVisibility(View.INVISIBLE);
			// The camera was released when recording stopped, so it is reopened and its preview
			// restarted before another take.
			openCamera(cameraId);
			recordedSeconds = 0;
			timeText.setText(formatDuration(recordedSeconds));
		} else if (id == R.id.id_ok) {
			FileMetaData fileMetaData = new FileMetaData();
			// videoWidth and videoHeight were set by updateOrientation during prepareRecorder,
			// already swapped for a portrait hold.
			fileMetaData.fileSize = outputFile.length();
			fileMetaData.srcHeight = videoHeight;
			fileMetaData.srcWidth = videoWidth;
			fileMetaData.thumbnailHeight = videoHeight;
			fileMetaData.thumbnailWidth = videoWidth;
			// The path goes both into the intent data and into the CacheFile extra, which carries
			// size and dimension metadata; 5 is the type code passed for video.
			CacheFile cacheFile = CacheFile.createLocalCacheFile(outputFile.getAbsolutePath(), 5, fileMetaData);
			Intent intent = new Intent();
			intent.setData(Uri.parse(outputFile.getAbsolutePath()));
			intent.putExtra("CacheFile", cacheFile);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Gets a camera with a running preview, opening one or restarting the preview so the torch
	 * setting applies, then starts the recorder and the timer; any failure puts the controls back
	 * in idle state.
	 */
	private void startRecording() {
		if (camera == null) {
			openCamera(cameraId);
			if (camera == null) {
				Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
				restoreRecordControls();
				return;
			}
		} else {
			try {
				startPreview();
			} catch (IOException e) {
				releaseCamera();
				e.printStackTrace();
				restoreRecordControls();
				return;
			}
		}

		prepareRecorder();
		if (mediaRecorder == null) {
			restoreRecordControls();
			return;
		}
		recordTimer = new Timer();
		// Ticks every 1000 ms starting right away and posts to the UI thread; the label is drawn
		// before the counter is bumped, so the first tick shows 00:00:00.
		recordTimer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						timeText.setText(formatDuration(recordedSeconds * 1000));
						recordedSeconds++;
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Undoes the idle-to-recording UI change after a failed start; the flash button returns only
	 * for the back camera, which is the one switchCamera shows it for.
	 */
	private void restoreRecordControls() {
		recording = false;
		recordButton.setImageResource(R.drawable.ic_record_start);
		flashButton.setVisibility(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.INVISIBLE);
		if (cameraCount != 1) {
			switchCameraButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Releases the recorder first, since releaseRecorder reconnects the camera and only then may
	 * the camera be released; the timer is cancelled last and nulled so a later start makes a
	 * fresh one.
	 */
	void stopRecording(boolean onDestroy) {
		releaseRecorder();
		if (onDestroy)
			releaseCamera();
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

	}

	/**
	 * Opens the camera for cameraId only if none is open yet; the preview itself starts in
	 * surfaceChanged once the surface has a size.
	 */
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera == null) {
			try {
				camera = Camera.open(cameraId);
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				releaseCamera();
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		if (camera != null) {
			try {
				startPreview();
			} catch (Exception e) {
				releaseCamera();
				e.printStackTrace();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		releaseCamera();
	}

	/**
	 * Disables the orientation listener bound to this camera and clears the preview callback
	 * before release, then nulls the field so every null check elsewhere sees the camera as gone.
	 */
	private void releaseCamera() {
		if (camera != null) {
			if (orientationListener != null) {
				orientationListener.disable();
				orientationListener = null;
			}
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Applies size, flash, frame rate and display rotation, then starts the preview. Example with
	 * the 320x240 start: sizes [1280x720, 320x240] give 320x240, since 1280x720 matches neither
	 * width 320 nor height 240.
	 */
	@SuppressLint("NewApi")
	private void startPreview() throws IOException {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters != null) {
				List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
				if (videoSizes != null) {
					// take the first supported size matching the current width or height
					for (Camera.Size size : videoSizes) {
						if (size.width == previewWidth) {
							previewWidth = size.width;
							previewHeight = size.height;
							break;
						}
						if (size.height == previewHeight) {
							previewWidth = size.width;
							previewHeight = size.height;
							break;
						}
					}
				}
			}
			parameters.setRecordingHint(true);
			if (hasFlashLight(this)) {
				// The torch is on only while recording with flash chosen; in any other state the
				// flash is off.
				if (recording && flashOn) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				parameters.setRecordingHint(true);
			}

			parameters.setPreviewFrameRate(24);

			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			String model = Build.MODEL;
			// For these two device models no orientation listener is created; for others any
			// earlier listener is disabled before a new one is bound to this camera.
			if (!TextUtils.equals(model, "HM 1SW") && !TextUtils.equals(model, "MI 4C")) {
				if (orientationListener != null) {
					orientationListener.disable();
				}
				orientationListener = new OrientationListener(this, camera);
			}
		}

	}

	/**
	 * Flips between front and back, picks the first camera index with that facing, and reopens it;
	 * flash is reset to off each time. If no camera has the new facing, cameraId stays as it was.
	 */
	private void switchCamera() {

		if (camera != null) {
			releaseCamera();
		}
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			orientation = 1;
			flashButton.setVisibility(View.VISIBLE);
			flashOn = false;
		} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			orientation = 3;
			flashButton.setVisibility(View.INVISIBLE);
			flashOn = false;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraFacing) {
				cameraId = i;
				break;
			}
		}
		openCamera(cameraId);

	}

	@SuppressLint("NewApi")
	private void prepareRecorder() {

		File dir = new File(LoochaCookie.tmpDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp gives each take its own file name.
		outputFile = new File(dir, "college_v_" + System.currentTimeMillis() + ".mp4");

		if (mediaRecorder != null) {
			releaseRecorder();
		}
		if (camera != null) {
			// MediaRecorder.setCamera needs the camera unlocked from this process first;
			// releaseRecorder reconnects it afterwards.
			camera.unlock();
		}

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);

		mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// Both sources must be set before setProfile, which reads them when it applies the
		// profile.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

		// The 720p profile for this camera gives the audio settings; format, codec, bit rate (900
		// * 1024 = 921600 bps) and frame rate are then set over it.
		CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
		camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H263;
		camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
		camcorderProfile.videoBitRate = 900 * 1024;
		camcorderProfile.videoFrameRate = 30;
		mediaRecorder.setProfile(camcorderProfile);
		// Runs before setVideoSize and the orientation hint so both orientation and the video
		// width and height reflect the current hold of the device.
		updateOrientation();
		// Called after setProfile, so this size replaces the profile's 720p frame size.
		mediaRecorder.setVideoSize(previewWidth, previewHeight);
		mediaRecorder.setOrientationHint(SyncFile.getRotationDegree(orientation));
		mediaRecorder.setOnInfoListener(this);
		mediaRecorder.setOnErrorListener(this);
		mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
		try {
			mediaRecorder.prepare();
			// A failed prepare or start releases the recorder and leaves mediaRecorder null.
			mediaRecorder.start();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			releaseRecorder();
		}
	}

	/**
	 * Replaces any open camera with camera id and starts its preview; if opening or preview fails
	 * the camera is released and left null, which startRecording checks.
	 */
	private void openCamera(int id) {

		if (camera != null) {
			releaseCamera();
		}
		try {
			camera = Camera.open(id);
			startPreview();
		} catch (Exception e) {
			releaseCamera();
			e.printStackTrace();
		}
	}

	/**
	 * Scans the system feature list for the camera flash feature; startPreview only sets a flash
	 * mode when this is true.
	 */
	public boolean hasFlashLight(Context context) {
		PackageManager mgr = context.getPackageManager();
		FeatureInfo[] info = mgr.getSystemAvailableFeatures();
		for (FeatureInfo f : info) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the recorder reports its maximum duration reached, recording stops and the camera is
	 * released.
	 */
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecording(true);
		}
	}

	/**
	 * Resets a recorder that reported an error; exceptions from reset are only printed.
	 */
	public void onError(MediaRecorder mediaRecorder, int what, int extra) {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops, resets and releases the recorder; the error listener is cleared first so the stop
	 * does not report into onError.
	 */
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
				// stopping failed, try once more a little later
				final MediaRecorder recorderRef = mediaRecorder;
				// The retry runs 50 ms later on the record button's message queue with its own
				// reference, since the field is nulled in finally right away.
				recordButton.postDelayed(new Runnable() {
					public void run() {
						try {
							recorderRef.stop();
							recorderRef.reset();
						} catch (Exception e) {
							e.printStackTrace();
						}
						recorderRef.release();
					}
				}, 50);
			} finally {
				mediaRecorder = null;
				try {
					if (camera != null) {
						// Takes back the camera that prepareRecorder unlocked for the recorder.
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
		stopRecording(true);
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		stopRecording(true);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		stopRecording(true);
		super.onDestroy();
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds. Example: 3725000 gives 1 hour,
	 * remainder 125000 gives 2 minutes, remainder 5000 gives 5 seconds, so "01:02:05".
	 */
	public static String formatDuration(long duration) {
		int hours = (int) (duration / (3600 * 1000));
		int minutes = (int) ((duration % (3600 * 1000)) / (60 * 1000));
		int seconds = (int) ((duration % (3600 * 1000) % (60 * 1000)) / 1000);
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
	}

	public static String twoDigits(int num) {
		return num < 10 ? "0" + num : num + "";
	}

	@Override
	public void onPause() {
		if (sensorManager != null) {
			// Stops accelerometer updates while paused; onResume registers again.
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sensorManager != null && hasAccelerometer() == 2) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Takes videoWidth and videoHeight from the preview size and then, once all three axes have a
	 * reading, sets orientation from X and lets a clear Y reading override it. Example: upright,
	 * accelY is about 9.8, so orientation becomes 1 and 320x240 is reported as 240x320.
	 */
	void updateOrientation() {
		videoWidth = previewWidth;
		videoHeight = previewHeight;
		if (accelX != null && accelY != null && accelZ != null) {
			if (-10 < accelX && accelX < -4.5) {
				orientation = 2;
			} else if (4.5 < accelX && accelX < 10) {
				orientation = 0;
			}
			if (3 < accelY && accelY < 10) {
				videoWidth = previewHeight;
				videoHeight = previewWidth;
				orientation = 1;
			} else if (-10 < accelY && accelY < -3) {
				videoWidth = previewHeight;
				videoHeight = previewWidth;
				orientation = 3;
			}
		}
	}

	/**
	 * These stay null until the first sensor event, and until then updateOrientation leaves
	 * orientation unchanged.
	 */
	Float accelX;
	Float accelY;
	Float accelZ;
	SensorEventListener sensorListener = new SensorEventListener() {
		float[] values = new float[3];

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Cloned because the event's array is not kept after the callback; events from
				// other sensors reuse the last accelerometer values.
				values = event.values.clone();
			}
			accelX = values[0];
			accelY = values[1];
			accelZ = values[2];
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
