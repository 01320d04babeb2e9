/*
 * Publishes a picture or video post carrying an amount typed by the user. loadKeyword stores that
 * text. submitIds checks it against the user's credit sum, sorts the editor's content into a
 * PublishDraft and passes the draft to submitShare. The overridden createMessage writes the text
 * into otherInfo. When the screen was opened with a source message in the Intent, createMessage
 * also addresses the post to that message's publisher and message id. loadKeyword has to run
 * before submitIds for the check to see the amount.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.TimelineView;
import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SpacePublishPresenter extends PublishPresenter<TimelineView> implements IdListPresenter2<TimelineView> {

    String text = null;
    CacheSpaceMessage sourceMessage = null;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            // Stays null when the Intent has no "cache_element", and such posts count as new.
            sourceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
        }
        getView().showTimeline();
    }

    @Override
    public void loadKeyword(String text) {
        this.text = text;
    }

    @Override
    public void submitIds(List<Object> contentList, IdList ids, String objectIds) {
        // Example: text "50" against a credit sum of 30 shows the lack-of-credits toast and
        // publishes nothing.
        if (ConvertUtil.stringToInt(text) > CampusSettings.getSelfProfile().getCredit_sum()) {
            ToastHelper.showToastWithDuration(getContext(), R.string.bet_fail_credits_lack, 0, 1);
            return;
        }
        String content = "";
        PublishDraft draft = new PublishDraft();
        // A post tied to a source message is not marked new and takes its owner and message id in
        // createMessage.
        draft.newPost = sourceMessage == null;
        // a new PK goes on the home page, which sends its bet (SpaceMessageUploader)
        draft.forHome = draft.newPost;
        draft.idList = ids;
        List pictures = new ArrayList<>();
        for (Object object : contentList) {
            if (object instanceof String) {
                // Each String item overwrites content, so only the last one is kept. Non-breaking
                // spaces are removed, the text is trimmed and the object ids are appended.
                content = ((String) object).replace(CommonTextUtils.NBSP, "").trim();
                if (!TextUtils.isEmpty(objectIds)) {
                    content = content + objectIds;
                }
            } else if (object instanceof CacheFile) {
                // fileType is parsed as a number; type 3 accumulates in pictures, and types other
                // than 3 to 6 are ignored.
                if (ConvertUtil.stringToInt(((CacheFile) object).fileType) == 3) {
                    pictures.add(object);
                } else if (ConvertUtil.stringToInt(((CacheFile) object).fileType) == 4) {
                    // Each file of type 4, 5 or 6 replaces its list, so only the last one of each
                    // kind is kept.
                    draft.audios = new ArrayList<>();
                    draft.audios.add(object);
                } else if (ConvertUtil.stringToInt(((CacheFile) object).fileType) == 6) {
                    draft.files = new ArrayList<>();
                    draft.files.add(object);
                } else if (ConvertUtil.stringToInt(((CacheFile) object).fileType) == 5) {
                    draft.videos = new ArrayList<>();
                    draft.videos.add(object);
                }
            }
        }
        // At least one picture (fileType 3), or a video PK's video, is required; otherwise a toast
        // and no publish.
        if (pictures.isEmpty() && draft.videos == null) {
            ToastHelper.showToastWithDuration(getContext(), R.string.please_add_pic, 0, 1);
            return;
        }
        // Set even when empty, which happens for a video-only post.
        draft.images = pictures;
        super.submitShare(null, content, draft);
    }

    @Override
    protected CacheSpaceMessage createMessage(PublishDraft draft) {
        CacheSpaceMessage message = super.createMessage(draft);
        // An empty amount leaves otherInfo as the base set it.
        if (!TextUtils.isEmpty(text)) {
            message.uploadInfo.otherInfo = text;
        }
        if (sourceMessage != null) {
            message.setOwner_id(sourceMessage.getPublisher().publisher_id);
            message.uploadInfo.msgId = sourceMessage.getMessage_id();
        }
        return message;
    }

    @Override
    public void onPublishStarted() {
        super.onPublishStarted();
        EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3009)));
    }
}
