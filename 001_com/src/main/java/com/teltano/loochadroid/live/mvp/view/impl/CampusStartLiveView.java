package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.appui.view.ShareSelectView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LivePlayerPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveFileSelectView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

/**
 * The host's start panel over the camera preview: room title, cover, share target and the start
 * button. Its children come from the layout that holds it; the presenter creates the room and
 * hands the live intent to the screen.
 */
public class CampusStartLiveView extends BaseLayout<LivePlayerPresenter<LiveFileSelectView>> implements LiveFileSelectView, View.OnClickListener {
    EditText titleEdit;
    LoadableImageView coverImage;
    LoadableImageView videoImage;
    ShareSelectView shareSelectView;
    View confirmButton;
    View switchButton;

    public CampusStartLiveView(Context context) {
        super(context);
    }

    public CampusStartLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleEdit = (EditText) findViewById(R.id.id_title);
        coverImage = (LoadableImageView) findViewById(R.id.id_cover);
        videoImage = (LoadableImageView) findViewById(R.id.id_image);
        shareSelectView = (ShareSelectView) findViewById(R.id.id_share_select_view);
        confirmButton = findViewById(R.id.id_confirm);
        switchButton = findViewById(R.id.id_switch);
        coverImage.setOnClickListener(this);
        videoImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        // The switch button shows only once the screen registers its switch callback.
        switchButton.setVisibility(GONE);
        setPresenter(LivePresenterProvider.getInstance().getNoticePresenter());
    }

    @Override
    public void onClick(View v) {
        if (v == coverImage) {
            getPresenter().play();
        } else if (v == videoImage) {
            getPresenter().pause();
        } else if (v == confirmButton) {
            getPresenter().onStreamReady(titleEdit.getText().toString().trim(), null, false, shareSelectView.getSelectShareKey());
        } else if (v == switchButton) {
            getPresenter().release();
        }
    }

    @Override
    public void clearSelection() {
        videoImage.setImageDrawable(null);
    }

    @Override
    public void selectFile(CacheFile file) {
        videoImage.load(file.getLocalUrl());
    }

    /**
     * Called with the cover's address: the saved cover on resume and a newly chosen one.
     */
    @Override
    public void showFileError(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            coverImage.load(coverUrl);
        }
    }

    /**
     * The file picked as the room's cover.
     */
    @Override
    public void showCoverFile(CacheFile file) {
        coverImage.load(file.getLocalUrl());
    }

    @Override
    public void setConfirmClickable(boolean isClickable) {
        confirmButton.setClickable(isClickable);
    }

    @Override
    public void setSwitchBtnVisible(boolean isVisible) {
        switchButton.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
