/*
 * A voice clip bubble. setVoiceFile picks the local file if it exists or else the remote uri,
 * reads the duration from JSON metadata, and widens the bubble with the duration. A click starts
 * AudioPlayer on that clip, updates message caches keyed by the clip's message id, and starts a
 * 300 ms poll on the main handler. Each poll compares the player's URL and state with this view's
 * clip and posts a runnable that either resets the icon and bar, animates the icon and advances
 * the bar, or clears the bar.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;

public class EditNoteVoiceView extends RelativeLayout implements View.OnClickListener{
    ImageView iconView;
    TextView durationText;
    DrawProgressView progressView;

    SyncFile voiceFile;
    String playUrl;

    int minWidth;
    /**
     * Bubble width ranges from 80 dp up to the screen width minus 36.5 dp.
     */
    int maxWidth;

    /**
     * Counts poll ticks to cycle the three speaking-icon frames.
     */
    int animFrame;
    int durationSeconds;

    public EditNoteVoiceView(Context context) {
        super(context);
        initViews(context, null);
    }

    public EditNoteVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_voice_item, this);
        iconView = (ImageView) findViewById(R.id.id_voice_icon);
        durationText = (TextView) findViewById(R.id.id_voice_duration);
        progressView = (DrawProgressView) findViewById(R.id.id_voice_progress);

        this.setOnClickListener(this);

        minWidth = ConvertUtil.convertDpToPixel(80);
        maxWidth = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(36.5f);
    }

    public void setVoiceFile(SyncFile file)
    {
        voiceFile = file;
        // A local file is played only when local_uri is set and the file exists on disk; otherwise
        // the remote uri is used.
        playUrl = (voiceFile.local_uri != null && new File(voiceFile.local_uri).exists()) ? voiceFile.local_uri : voiceFile.uri;

        try {
            FileMetaData metaData = JsonUtil.toObject(voiceFile.meta_data, FileMetaData.class);
            durationSeconds = (int) metaData.duration;
            durationText.setText(getContext().getResources().getString(R.string.message_voice_desc, String.valueOf(durationSeconds)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view must already have RelativeLayout params, so it has to sit in a RelativeLayout
        // before this is called.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        int width = minWidth;
        //60s is max, 1s is min
        if(durationSeconds >= 60)
            width = maxWidth;
        else if(durationSeconds > 1)
            width = minWidth + (durationSeconds - 1) * (maxWidth - minWidth)/59;
        params.width = width;

        animFrame = 0;

    }

    @Override
    public void onClick(View v) {
        if(!TextUtils.isEmpty(playUrl) && voiceFile!=null){
            AudioPlayer.getInstance().play(playUrl,getContext());
            AudioPlayer.getInstance().setTitleAndSubtitle(voiceFile.file_id, voiceFile.messageId);
            // Removing before posting keeps one poll chain running even after repeated taps.
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
            // After playback starts, three processors are told about this message id: the personal
            // message cache entry is removed, the space message is refreshed and the group chat
            // entry is removed.
            ProcessorFactory.getProcessor(PersonalMessageProcessor.class).removeMessageCache(voiceFile.messageId);
            ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).refreshMessage(voiceFile.messageId);
            ProcessorFactory.getProcessor(GpChatPresenter.class).removeGpChat(voiceFile.messageId);
        }
    }
    Handler handler = new Handler();

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            String path = AudioPlayer.getInstance().getUrl();
            // If the player holds no URL or a URL not ending in this clip's playUrl, the bubble
            // resets and polling ends.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(playUrl) || !path.endsWith(playUrl)) {
                handler.post(resetRunnable);
            } else {
                int state = AudioPlayer.getInstance().getState();
                // States 1 and 3 reset and end the chain. State 4 animates and polls again, state
                // 2 clears the bar and polls again, and any other state ends polling with no UI
                // change.
                if (state == 1 || state == 3) {
                    handler.post(resetRunnable);
                } else if (state == 4) {
                    handler.post(progressRunnable);
                    handler.postDelayed(pollRunnable, 300l);
                } else if (state == 2) {
                    handler.post(stopRunnable);
                    handler.postDelayed(pollRunnable, 300l);
                }
            }
        }

    };
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.reset();
            animFrame = 0;
            iconView.setImageResource(R.drawable.icon_tz_audio);
        }
    };
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int iconId = 0;
            // One frame per 300 ms poll, so the three icons cycle about every 900 ms.
            switch (animFrame % 3) {
                case 0:
                    iconId = R.drawable.icon_audio_1;
                    break;
                case 1:
                    iconId = R.drawable.icon_audio_2;
                    break;
                case 2:
                    iconId = R.drawable.icon_audio_3;
                    break;
            }
            animFrame++;
            iconView.setImageResource(iconId);

            int position = AudioPlayer.getInstance().getCurrentPosition();
            int duration = AudioPlayer.getInstance().getDuration();
            // A clip shorter than 4 s that is past 90% is shown full; for example, 3700 of 4000 ms
            // gives 100. Otherwise the bar only moves forward: 10000 of 40000 ms sets 25 unless it
            // already shows more.
            if(position*1.0f/duration>0.9&&position<4000){
                progressView.setProgress(100);
            }else {
                if (progressView.getProgress() <= (progressView.getMax() * position / duration))
                    progressView.setProgress(position * progressView.getMax() / duration);
            }
        }
    };
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike resetRunnable, this keeps the current icon and clears only the bar and frame
            // count.
            progressView.reset();
            animFrame = 0;
        }
    };
}
