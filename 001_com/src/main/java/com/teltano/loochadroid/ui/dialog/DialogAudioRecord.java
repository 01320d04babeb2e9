/*
 * Records an AMR-NB voice clip into the app's temporary directory while a dialog that cannot be
 * cancelled is shown, and reports the result to a RecordListener. show starts the recorder first
 * and shows the window only if no error was reported during that start call. The recorder reports
 * state changes and errors back through the RecorderListener callbacks, which hold or release a
 * screen-dim wake lock and record failures. cancelRecording and finishAndSave both stop the
 * recorder, pass any long-enough recording to the listener and dismiss the dialog.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.ui.controls.SpeakerView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;
import com.teltano.loochadroid.utils.audio.VoiceRecorder.RecorderListener;

import java.io.File;
import java.io.IOException;

public class DialogAudioRecord extends Dialog implements RecorderListener {

    private String logTag = DialogAudioRecord.class.getSimpleName();
    /**
     * Reset by show and set by onError2. It keeps the dialog hidden after a failed start and
     * suppresses the too-short toast after an error.
     */
    private boolean errorOccurred = false;
    private RecordListener recordListener = null;
    private PowerManager.WakeLock wakeLock;
    private SpeakerView speakerView;
    private VoiceRecorder recorder;
    private TextView durationView;

    private void updateSpeakerImage() {
        if (speakerView != null) {
            speakerView.setImageResource(R.drawable.speak4);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // the wake lock is held only in recorder states 1 and 2
        if (state != 2
                && state != 1) {
            // The isHeld check avoids releasing a lock that is not held, which the platform
            // rejects with an exception.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } else {
            wakeLock.acquire();
        }

        updateSpeakerImage();
    }

    public DialogAudioRecord(Context context) {
        super(context, R.style.CustomDialog);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Back presses and outside touches cannot close the dialog, so it ends only through
        // cancelRecording, finishAndSave or a direct dismiss.
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        recorder = new VoiceRecorder();
        recorder.setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        speakerView = (SpeakerView) this.findViewById(R.id.id_loocha_audio_record_volume);
        speakerView.setRecorder(recorder);
        durationView = (TextView) this.findViewById(R.id.id_loocha_audio_record_duration);
        updateSpeakerImage();
    }

    @Override
    public void show() {
        errorOccurred = false;
        if(recorder != null){
            // Any error that onError2 reports while this call runs sets errorOccurred, and the
            // check below then keeps the window from appearing.
            recorder.startRecording(LoochaCookie.tmpDir, MediaRecorder.OutputFormat.AMR_NB, ".amr", getContext());
        }
        if (!errorOccurred) {
            super.show();
        }
    }

    @Override
    protected void onStop() {
        // Stopping here means every path that stops the dialog also stops the recorder.
        super.onStop();
        if (recorder != null) {
            recorder.stopAll();
        }
    }

    protected int getLayoutId() {
        return R.layout.layout_loocha_audio_record_dialog;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void onError2(int errorCode) {
        try {
            errorOccurred = true;
            recorder.stopAll();
            // Code 1 shows the no-SD-card message only when storage is actually unmounted;
            // otherwise it falls through to the generic error. The finally block makes sure the
            // listener hears of the error even if stopping the recorder or showing the toast
            // throws.
            if (errorCode == 1 && !ApplicationUtil.isSdCardMounted()) {
                ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            } else if (errorCode == 4) {
                ApplicationUtil.showToast(getContext().getString(R.string.no_voice_right), 0, 1);
            } else {
                ApplicationUtil.showToast(getContext().getString(R.string.push_to_audio_error), 0, 1);
            }
        } finally {
            if (recordListener != null) {
                recordListener.onRecordError(errorCode);
            }
        }
    }

    /**
     * Also goes through saveRecording, so a long-enough recording is still delivered to the
     * listener. The finally block closes the dialog even if saving throws.
     */
    public void cancelRecording() {
        try {
            saveRecording();
        } finally {
            dismiss();
        }
    }

    public boolean finishAndSave() {
        try {
            return saveRecording();
        } finally {
            dismiss();
        }
    }

    /**
     * Stops the recorder before reading its duration, and a failed read returns false without a
     * toast. A duration of at least 1 builds a cache entry with the file's byte length and passes
     * it to the listener. Anything shorter shows the too-short toast, unless an error already
     * produced one.
     */
    private boolean saveRecording() {
        boolean returnValue = false;
        recorder.stopAll();
        int duration = 0;
        try {
            duration = recorder.getFileDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return returnValue;
        } catch (IOException e) {
            e.printStackTrace();
            return returnValue;
        }
        if (duration >= 1) {
            FileMetaData metaData = new FileMetaData();
            String fileName = recorder.getOutputPath();
            File file = new File(fileName);
            long fileSize = file.length();
            metaData.fileSize = fileSize;
            metaData.duration = duration;
            CacheFile cacheFile = CacheFile.createLocalCacheFile(fileName, 6, metaData);
            if (recordListener != null) {
                recordListener.onRecordFinished(cacheFile, duration);
            }
            returnValue = true;
        } else {
            if (!errorOccurred) {
                ApplicationUtil.showToast(getContext().getString(R.string.record_time_low), 0, 1);
            }
        }
        return returnValue;
    }

    public interface RecordListener {
        public void onRecordFinished(CacheFile cacheFile, int duration);

        public void onRecordError(int errorCode);
    }
}
