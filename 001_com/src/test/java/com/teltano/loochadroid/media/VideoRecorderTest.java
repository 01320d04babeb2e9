package com.teltano.loochadroid.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The recorder records the camera into a new file of the temp folder, will not stop
 * before two seconds, and hands the file back once the user accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void theRecordingIsHandedBackAsItsFile() throws Exception {
        // The device: one back camera with a flash and a 720p recording profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                5000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        ActLoochaVideoRecorder screen = Robolectric.buildActivity(ActLoochaVideoRecorder.class).setup().get();
        View record = screen.findViewById(R.id.id_start_record);
        View accept = screen.findViewById(R.id.id_ok);
        assertFalse("nothing to accept yet", accept.isShown());

        record.performClick();
        ShadowMediaRecorder recorder = shadowOf(screen.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        String output = recorder.getOutputPath();
        assertTrue(output, output.startsWith(LoochaCookie.tmpDir) && output.endsWith(".mp4"));

        MediaRecorder running = screen.mediaRecorder;
        record.performClick();
        assertSame("too short to stop", running, screen.mediaRecorder);
        for (int i = 0; i < 500 && screen.recordedSeconds < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        record.performClick();
        assertNull(screen.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        assertTrue(accept.isShown());
        accept.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        CacheFile file = (CacheFile) shadowOf(screen).getResultIntent().getSerializableExtra("CacheFile");
        assertEquals(output, file.getLocalUrl());
    }
}
