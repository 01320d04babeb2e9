/*
 * A round voice-message player. Tapping the icon calls togglePlay on a VoicePlayerPresenterImpl,
 * and the presenter reports back through onPlayLoading, onPlayStart, onPlayStop and
 * setCurrentAudioPlayProgress. The progress bar runs on a 0 to 100 scale: it is indeterminate
 * after onPlayLoading, fills with progress after onPlayStart, and is hidden and reset by
 * onPlayStop. The playing flag gates clicks and is true only from onPlayLoading until the next
 * onPlayStart or onPlayStop.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.impl.VoicePlayerPresenterImpl;
import com.teltano.mvp.view.IVoicePlayerView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.Logger;

public class CircleVoicePlayerView extends BaseLayout<IPresenter<Context,IVoicePlayerView>> implements View.OnClickListener,IVoicePlayerView {

    private static final String TAG = CircleVoicePlayerView.class.getSimpleName();
    protected ProgressBar progressBar;
    protected ImageView iconView;
    private boolean playing = false;

    public CircleVoicePlayerView(Context context) {
        super(context);
        initView(context,null);
    }

    public CircleVoicePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CircleVoicePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
    }
    protected void initView(Context context,AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.lbs_cell_voice_view_group,this);
        progressBar = (ProgressBar) findViewById(R.id.id_message_item_voice_seek);
        iconView = (ImageView) findViewById(R.id.id_message_item_voice_icon);
        iconView.setOnClickListener(this);
        // Progress reports are taken on this 0 to 100 scale, and the bar starts empty.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        setPresenter(new VoicePlayerPresenterImpl());
    }

    @Override
    public void setAudioName(String audioName) {

    }

    @Override
    public void setDuration(int duration) {

    }

    @Override
    public void setCurrentAudioPlayProgress(int progress) {
        Logger.debug(TAG , new Object[]{"setCurrentAudioPlayProgress: " , Integer.valueOf(progress)});
        progressBar.setProgress(progress);
    }

    @Override
    public void setAudioUrl(String url) {

    }

    @Override
    public void onPlayStart() {
        // Clears the flag set by onPlayLoading, so a click after this reaches togglePlay again.
        playing = false;
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(false);
        iconView.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
    }

    @Override
    public void onPlayStop() {
        playing = false;
        progressBar.setVisibility(INVISIBLE);
        progressBar.setIndeterminate(false);
        // Reset to 0 so that the next playback starts from an empty bar.
        progressBar.setProgress(0);
        iconView.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
    }

    @Override
    public void onPlayLoading() {
        // While this is true, onClick ignores taps, so repeated taps do not call togglePlay again.
        playing = true;
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);
        iconView.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.id_message_item_voice_icon){
            // The bar is shown as indeterminate straight from the tap and stays that way until
            // onPlayStart or onPlayStop replaces that state.
            if(!playing){
                progressBar.setVisibility(VISIBLE);
                progressBar.setIndeterminate(true);
                getPresenter().togglePlay();
            }

        }
    }
}
