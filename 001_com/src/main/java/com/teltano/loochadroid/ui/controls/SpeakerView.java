package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;

/**
 * The volume of a running recording: while it is shown, the recorder's amplitude is read every
 * 100 ms and the image of its level (1 to 5) is shown.
 */
public class SpeakerView extends ImageView {
    public int volumeLevel1Res = R.drawable.speak4;
    public int volumeLevel2Res = R.drawable.speak4;
    public int volumeLevel3Res = R.drawable.speak4;
    public int volumeLevel4Res = R.drawable.speak4;
    public int volumeLevel5Res = R.drawable.speak4;
    private VoiceRecorder recorder;

    private final Runnable updateVolume = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && getVisibility() == VISIBLE && recorder.getState() == 1) {
                setImageResource(levelRes(recorder.getAmplitude()));
            }
            if (recorder != null) {
                postDelayed(this, 100);
            }
        }
    };

    public SpeakerView(Context context) {
        super(context);
    }

    public SpeakerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeakerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRecorder(VoiceRecorder recorder) {
        this.recorder = recorder;
        removeCallbacks(updateVolume);
        if (recorder != null) {
            post(updateVolume);
        }
    }

    /** The amplitude (0 to 32767) in five equal steps. */
    private int levelRes(int amplitude) {
        int level = amplitude * 5 / 32768;
        switch (level) {
            case 0:
                return volumeLevel1Res;
            case 1:
                return volumeLevel2Res;
            case 2:
                return volumeLevel3Res;
            case 3:
                return volumeLevel4Res;
            default:
                return volumeLevel5Res;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateVolume);
        super.onDetachedFromWindow();
    }
}
