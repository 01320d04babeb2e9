/*
 * Dialog for recording a voice clip by holding a button, playing it back and confirming it.
 * Holding the record button starts DialogAudioRecord and a chronometer; releasing saves the clip,
 * and onRecordFinished stores its path and duration. Playback state is polled from AudioPlayer on
 * the handler every 300 ms and drawn through small runnables that set the play icon, the progress
 * bar and the length text. refreshViews coalesces view updates, onStop clears every pending
 * runnable, and getResult tells the caller whether a clip was confirmed. setMode both shows the
 * dialog and restyles it.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.ui.view.DrawProgressView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class SpaceVoiceDialog extends Dialog implements MediaPlayer.OnPreparedListener, View.OnClickListener, DialogAudioRecord.RecordListener {
    protected Button recordButton;
    protected Chronometer chronometer;
    protected View voiceGroup;
    protected ImageView voiceIcon;
    protected TextView tipsView;
    protected DrawProgressView voiceProgress;
    protected Button sendButton;
    protected View deleteView;
    View titleBar;
    TextView titleView;
    /**
     * Mode 5 is the default; setMode restyles only for 4 and 5, and the send button reads "send"
     * only in mode 5.
     */
    int mode = 5;
    TextView hintView;
    /**
     * Re-posts itself every 300 ms only while the player reports state 4 or 2 for this dialog's
     * clip. Any other state, or a player url that does not end with audioPath, shows the stopped
     * look and ends the poll.
     */
    private Runnable playbackPollRunnable = new Runnable() {
        @Override
        public void run() {
            String currentUrl = AudioPlayer.getInstance().getUrl();
            if (CommonTextUtils.isBlank(currentUrl) || CommonTextUtils.isBlank(audioPath) || !currentUrl.endsWith(audioPath)) {
                handler.post(showStoppedRunnable);
            } else {
                int state = AudioPlayer.getInstance().getState();
                switch (state) {
                    case 1:
                    case 3:
                        handler.post(showStoppedRunnable);
                        break;
                    case 4:
                        handler.post(showProgressRunnable);
                        handler.postDelayed(this, 300);
                        break;
                    case 2:
                        handler.post(showLoadingRunnable);
                        handler.postDelayed(this, 300);
                }
            }
        }
    };
    /**
     * The clip row is shown only when a path is set, and the hint appears whenever the row is
     * hidden. The send button reads cancel unless the path starts with LoochaCookie.V, the same
     * test onClick uses to set result 1.
     */
    private Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            voiceGroup.setVisibility(CommonTextUtils.isBlank(getAudioPath()) ? View.GONE : View.VISIBLE);
            sendButton.setText(CommonTextUtils.isBlank(getAudioPath()) || !getAudioPath().startsWith(LoochaCookie.V) ? getContext().getString(R.string.string_campus_cancel):(mode== 5?getContext().getString(com.teltano.loochashareutil.R.string.send):getContext().getString(com.teltano.loochashareutil.R.string.ok)));
            voiceGroup.invalidate();
            if(voiceGroup.getVisibility() == View.GONE) {
                hintView.setVisibility(View.VISIBLE);
            } else if(voiceGroup.getVisibility() == View.VISIBLE) {
                hintView.setVisibility(View.GONE);
            }
        }
    };
    protected String audioPath;
    protected DialogAudioRecord recorder = null;
    /**
     * Stays -1 until close or send is pressed with a path starting with LoochaCookie.V, which sets
     * it to 1.
     */
    protected int result = -1;
    /**
     * Set on the first touch of the record button, so the initial button text is replaced only
     * once.
     */
    protected boolean recordTouched = false;
    int durationSeconds = 0;
    /**
     * Created on the thread that builds the dialog, so every posted runnable touches the views on
     * that thread.
     */
    protected Handler handler = new Handler();

    public SpaceVoiceDialog(Context context) {
        super(context, com.teltano.loochadroid.R.style.TransNoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_campus_space_voice_dialog);
        initViews();
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Also asks AudioPlayer to play the new path once prepared, with this dialog as the prepared
     * listener, so onPrepared later fills durationSeconds.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        AudioPlayer.getInstance().playWhenPrepared(audioPath, this);
    }

    private void initViews() {
        chronometer = (Chronometer) findViewById(R.id.id_chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer timer) {
                // Recording is capped at three minutes (180,000 ms since the base set on press);
                // past that limit the clip is saved as if the button had been released.
                if (SystemClock.elapsedRealtime() - timer.getBase() > 3 * 60 * 1000) {
                    timer.stop();
                    recordButton.setText(R.string.press_button_for_record);
                    finishAndSaveRecording();
                    ToastHelper.showTextToast(getContext(), getContext().getString(R.string.space_voice_time_limit), Toast.LENGTH_SHORT);
                }
            }
        });
        tipsView = (TextView) findViewById(R.id.id_message_item_voice_tips);
        sendButton = (Button) findViewById(R.id.id_campus_send);
        sendButton.setOnClickListener(this);
        titleBar = findViewById(R.id.id_voice_title);
        titleView = (TextView) findViewById(R.id.id_campus_space_voice_title);
        findViewById(R.id.id_close).setOnClickListener(this);
        deleteView = findViewById(com.teltano.loochadroid.vr.R.id.id_voice_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the states the poll draws as progress (4) or loading (2), the player is given
                // a null url before the path is cleared.
                if (AudioPlayer.getInstance().getState() == 4 || AudioPlayer.getInstance().getState() == 2) {
                    AudioPlayer.getInstance().play(null, getContext());
                }
                setAudioPath(null);
                voiceGroup.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
                refreshViews();
            }
        });
        voiceIcon = (ImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_message_item_voice_icon);
        voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(audioPath, getContext());
            }
        });
        voiceGroup = findViewById(R.id.id_message_item_voice_group);
        voiceProgress = (DrawProgressView) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
        hintView = (TextView) findViewById(R.id.id_campus_friend_add_name);
        recordButton = (Button) findViewById(R.id.add_voice);
        // Restores the initial button style before the touch listener is attached.
        resetViews();
        if (recordButton != null) {
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The first touch of any kind swaps in the press prompt before its action is
                    // handled.
                    if (!recordTouched) {
                        recordButton.setText(R.string.press_button_for_record);
                        recordTouched = true;
                    }
                    if (view.getId() == R.id.add_voice) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                recordButton.setText(R.string.stop_press_button);
                                startRecording();
                                // The base is set after the recorder starts, and the three-minute
                                // cap in the tick listener is measured from it.
                                chronometer.setBase(SystemClock.elapsedRealtime());
                                chronometer.start();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                recordButton.setText(R.string.press_button_for_record);
                                // finishAndSaveRecording finishes and saves the recording. The send button
                                // and the restyled record button appear only when saving
                                // succeeded.
                                if (finishAndSaveRecording()) {
                                    sendButton.setVisibility(View.VISIBLE);
                                    recordButton.setBackgroundResource(com.teltano.loochadroid.vr.R.drawable.bg_button_white_style);
                                    recordButton.setTextColor(Color.parseColor("#02b8cd"));
                                }
                                chronometer.stop();
                                break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the button still gets its
                    // normal touch handling.
                    return false;
                }
            });
        }
    }

    /**
     * The null checks are needed because show() calls this before super.show(), and on the first
     * show the views are only found when super.show() runs onCreate.
     */
    private void resetViews() {
        if (recordButton != null) {
            recordButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.bg_button_blue_style_single);
            recordButton.setTextColor(Color.WHITE);
        }

        if (sendButton != null) {
            sendButton.setVisibility(View.GONE);
        }
    }

    protected void startRecording() {
        if (recorder == null) {
            recorder = new DialogAudioRecord(getContext());
            recorder.setRecordListener(this);
        }
        recorder.show();
    }

    protected boolean finishAndSaveRecording() {
        // Returns false when no press has created a recorder yet.
        return recorder != null ? recorder.finishAndSave() : false;
    }

    @Override
    public void show() {
        // The page-statistics key P_24_2 opened here is closed in dismiss().
        StatisticsAgentUtil.onPageStart(getContext(), "P_24_2");
        resetViews();
        super.show();
    }

    @Override
    public void dismiss() {
        StatisticsAgentUtil.onPageEnd(getContext(), "P_24_2");
        super.dismiss();
    }

    /**
     * The poll is posted right after play, so the icon and progress follow the player from its
     * first state.
     */
    protected void playAudio(String localkey, Context context) {
        AudioPlayer.getInstance().play(localkey, context);
        if (playbackPollRunnable != null)
            handler.post(playbackPollRunnable);
    }

    @Override
    public void onRecordFinished(CacheFile cacheFile, int voiceTimeLen) {
        // A null file or an empty path leaves the previous clip and duration in place;
        // refreshViews runs either way.
        if (cacheFile != null && !CommonTextUtils.areAllEmpty(cacheFile.localPath)) {
            setAudioPath(cacheFile.localPath);
            durationSeconds = voiceTimeLen;
            if (tipsView != null && durationSeconds > 0)
                tipsView.setText(getContext().getResources().getString(R.string.message_voice_desc, durationSeconds));
        }
        refreshViews();
    }

    @Override
    public void onRecordError(int error) {
        // The recorder is dismissed but kept, so the next press reuses it.
        if (recorder != null)
            recorder.dismiss();
        refreshViews();
    }

    @Override
    protected void onStop() {
        voiceGroup.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        recordButton.setText(R.string.str_press_start_record);
        if (AudioPlayer.getInstance().getState() == 4 || AudioPlayer.getInstance().getState() == 2) {
            AudioPlayer.getInstance().play(null, getContext());
        }
        handler.removeCallbacks(updateViewsRunnable);
        handler.removeCallbacks(playbackPollRunnable);
        handler.removeCallbacks(showLoadingRunnable);
        handler.removeCallbacks(showStoppedRunnable);
        handler.removeCallbacks(showProgressRunnable);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the clip-row and send-button state each time the dialog starts again.
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
            case R.id.id_campus_send:
                // Close and send act the same: both dismiss, and both set result 1 when the path
                // starts with LoochaCookie.V; otherwise result keeps its previous value.
                if (!CommonTextUtils.isBlank(getAudioPath()) && getAudioPath().startsWith(LoochaCookie.V))
                    this.result = 1;
                StatisticsAgentUtil.onEvent(getContext(), "E_24_2_1");
                dismiss();
                break;
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    void refreshViews() {
        // Removing before posting keeps at most one update pending, however often this is called.
        handler.removeCallbacks(updateViewsRunnable);
        handler.post(updateViewsRunnable);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // show() runs first, so onCreate has found the views restyled below; modes other than 4
        // and 5 get no restyling.
        show();
        if (mode == 4) {
            titleView.setText(R.string.str_add_voice);
            titleBar.setBackgroundResource(R.drawable.bg_send_red_package_dialog_title);
            recordButton.setText(R.string.press_to_speak);
            recordButton.setBackgroundResource(R.drawable.bg_record_voice_btn);

            hintView.setText(R.string.add_red_package_voice_hint);
            sendButton.setBackgroundResource(R.drawable.bg_red_package_button_blue);
        } else if (mode == 5) {
            titleView.setText(R.string.add_self_introduction_voice);
            recordButton.setText(R.string.str_press_start_record);
            recordButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_cyan);
            hintView.setText(R.string.add_self_introduction_voice_hint);
            sendButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_tomato);
        }
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // MediaPlayer reports milliseconds, so e.g. 4,700 ms becomes 4 seconds through integer
        // division.
        if (tipsView != null && mp != null) {
            durationSeconds = mp.getDuration() / 1000;
            if (tipsView != null && durationSeconds > 0)
                tipsView.setText(getContext().getResources().getString(R.string.message_voice_desc, durationSeconds));
        }
    }

    /**
     * Resets the icon and progress bar; the length text is restored only when a positive duration
     * is known.
     */
    Runnable showStoppedRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play_p_space_normal_new);
            voiceProgress.setProgress(0);
            if (tipsView != null && durationSeconds > 0) {
                String recordTime = getContext().getResources().getString(R.string.message_voice_desc, durationSeconds);
                tipsView.setText(recordTime);
            }
        }
    };

    Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop_p_space_normal_new);
            voiceProgress.setVisibility(View.VISIBLE);
            // This local holds the player's current position and shadows the field. Progress is
            // position × max ÷ total, e.g. 1,500 of 6,000 with max 100 gives 25, while the text
            // shows total ÷ 1000.
            int durationSeconds = AudioPlayer.getInstance().getCurrentPosition();
            int totalSeconds = AudioPlayer.getInstance().getDuration();
            if (tipsView != null) {
                String recordTime = getContext().getResources().getString(R.string.message_voice_desc, String.valueOf(totalSeconds / 1000));
                tipsView.setText(recordTime);
            }
            // A zero total skips the progress update, so there is no division by zero.
            if (totalSeconds > 0)
                voiceProgress.setProgress(durationSeconds * voiceProgress.getMax() / totalSeconds);
        }
    };

    /**
     * Only reveals the progress bar; the icon and text are left as they were.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceProgress.setVisibility(View.VISIBLE);
        }
    };
}
