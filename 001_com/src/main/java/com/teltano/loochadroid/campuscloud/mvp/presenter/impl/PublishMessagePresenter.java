package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageEditView;
import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.IdList;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Republishes an existing space message as an edit. initUIData reads the message passed as
 * cache_element in the launching intent and shows it for editing. upload then builds an edit draft
 * from the chosen media and text and passes it to submitShare. createMessage is overridden here to
 * carry the owner id and message id over from that cached message. When publishing starts, a
 * MessageEvent with logic id 3008 is posted on the default EventBus.
 */
public class PublishMessagePresenter extends PublishPresenter<SpaceMessageEditView> implements FileUploadPresenter<SpaceMessageEditView> {
    CacheSpaceMessage cacheMessage = null;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent data = getContext().getIntent();
        if (data != null) {
            cacheMessage = (CacheSpaceMessage) data.getSerializableExtra("cache_element");
            if(cacheMessage != null){
                getView().showSpaceMessageEdit(cacheMessage);
            }
        }
        // Called whether or not a cached message was found.
        getView().onEditComplete();
    }

    @Override
    public boolean isUploading() {
        // False with no cached message; otherwise true only when its content has a non-empty
        // voice_url.
        return cacheMessage != null ? !TextUtils.isEmpty(cacheMessage.getMessage_content().voice_url) : false;
    }

    @Override
    public void upload(CacheFile iconFile, CacheFile videoFile, String text, IdList shareScopes, String voiceUrl) {
        PublishDraft publishDraft = new PublishDraft();
        publishDraft.isEdit = true;
        publishDraft.shareScopes = shareScopes;
        if(!TextUtils.isEmpty(voiceUrl))
            text += voiceUrl;
        publishDraft.images = new ArrayList<>();
        // images always holds exactly one entry, which is iconFile as passed. videos stays
        // unset when there is no video.
        publishDraft.images.add(iconFile);
        if(videoFile != null) {
            publishDraft.videos = new ArrayList<>();
            publishDraft.videos.add(videoFile);
        }
        super.submitShare(null,text,publishDraft);
    }

    @Override
    protected CacheSpaceMessage createMessage(PublishDraft data) {
        CacheSpaceMessage cacheSpaceMessage = super.createMessage(data);
        // Without a cached message the base message is returned unchanged, so it carries no owner
        // or message id from an earlier message.
        if(cacheMessage != null){
            cacheSpaceMessage.setOwner_id(cacheMessage.getPublisher().publisher_id);
            cacheSpaceMessage.uploadInfo.msgId = cacheMessage.getMessage_id();
        }
        return cacheSpaceMessage;
    }

    @Override
    public void onPublishStarted() {
        super.onPublishStarted();
        // Posted after the base class's own start handling, with 3008 passed as a string.
        EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3008)));
    }
}
