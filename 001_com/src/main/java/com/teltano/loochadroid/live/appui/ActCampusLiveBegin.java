/*
 * Shows the confirmation step before going live, with the room cover, the room name, a tip line,
 * and buttons to start or cancel. The standard header is hidden, so the layout's own back icon
 * takes its place. Start and cancel go to the presenter, which fills in the screen through
 * showLiveInfo.
 */
package com.teltano.loochadroid.live.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveStatusPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomInfoView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

/**
 * Description:直播开始界面<p>
 */
public class ActCampusLiveBegin extends ActSlidingBase<LiveStatusPresenter<LiveRoomInfoView>> implements View.OnClickListener, LiveRoomInfoView {
    ImageView backButton;
    TextView okButton;
    TextView cancelButton;
    TextView nameView;
    TextView timeView;
    LoadableImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHead();
        setBodyLayout(R.layout.layout_live_begin);
        initViews();
        // The presenter is set after initViews, so the views that showLiveInfo writes are already
        // bound.
        setPresenter(LivePresenterProvider.getInstance().getRoomListPresenter());
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.id_back);
        coverImage = (LoadableImageView)findViewById(R.id.id_cover);
        nameView = (TextView)findViewById(R.id.id_name);
        timeView = (TextView)findViewById(R.id.id_time);
        okButton= (TextView)findViewById(R.id.id_ok);
        cancelButton = (TextView)findViewById(R.id.id_cancel);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back:
                // The layout's back icon behaves the same as the system back key.
                onBackPressed();
                break;
            case R.id.id_cancel:
                getPresenter().cancelLive();
                break;
            case R.id.id_ok:
                getPresenter().startLive();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLiveInfo(String cover, String roomName, String tips) {
        // Each field changes only when its value is non-empty, so a null or empty argument keeps
        // whatever the layout or an earlier call showed.
        if(!TextUtils.isEmpty(cover)){
            coverImage.load(cover);
        }
        if(!TextUtils.isEmpty(roomName)){
            nameView.setText(roomName);
        }
        if(!TextUtils.isEmpty(tips)){
            timeView.setText(tips);
        }
    }
}
