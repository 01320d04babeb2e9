/*
 * Presenter for a topic publishing screen. initUIData reads the tag id from the intent. setItems
 * checks for a title, non-blank text and at least one image, then the network, showing a toast and
 * stopping at the first failure. When all checks pass it posts two EventBus events around handing
 * a CacheThemeDetail and post body to UploadManager, then finishes the activity without waiting
 * for the upload.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView3;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.sync.StatusEventListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicPublishPresenter extends PublishPresenter<RefreshableView3> implements ListDataPresenter<RefreshableView3> {
    /**
     * Defaults to 1 when the intent lacks "tag", and stays 0 when there is no intent at all.
     */
    long tagId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent mIntent = getContext().getIntent();
        if (mIntent != null) {
            tagId = mIntent.getLongExtra("tag", 1);
        }
        getView().refreshView();
    }

    @Override
    public void setItems(String title,List<Object> mBody) {
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_input_title, Toast.LENGTH_SHORT, 1);
            return;
        }
        List<Object> postBody = new ArrayList<>();
        List<CacheFile> images = new ArrayList<>();
        String content = "";
        // The last String in mBody becomes the text. Only CacheFiles whose fileType converts to 3
        // are kept as images, and other objects are ignored.
        for (Object obj : mBody) {
            if (obj instanceof String) {
                content = (String) obj;
            } else if (obj instanceof CacheFile) {
                CacheFile f = (CacheFile) obj;
                if (ConvertUtil.stringToInt(f.fileType) == 3) {
                    images.add(f);
                }
            }
        }
        // Non-breaking spaces are removed and the rest trimmed, so text made only of spaces is
        // rejected.
        if (TextUtils.isEmpty(content.replace(CommonTextUtils.NBSP,"").trim())) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_please_input_text, Toast.LENGTH_SHORT, 1);
            return;
        }
        if (images.isEmpty()) {
            ToastHelper.showToastWithDuration(getContext(), R.string.please_add_pic, Toast.LENGTH_SHORT, 1);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastHelper.showToast(getContext(), R.string.network_unavailable_cannot_write, Toast.LENGTH_SHORT);
            return;
        }
        // This status event goes out before the message is queued.
        EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendSpeakMessageAction, -1));
        MContent mc;
        // The body order is the title as a type 12 MContent, then the images in input order, then
        // the text.
        mc = new MContent();
        mc.setMessage(title);
        mc.setType(String.valueOf(12));
        postBody.add(mc);
        postBody.addAll(images);
        postBody.add(content);
        CacheThemeDetail cacheTheme = new CacheThemeDetail();
        cacheTheme.tagId = tagId;
        // Every topic published here is sent with template 1 and the screen's tagId.
        cacheTheme.template = 1;
        UploadManager.getInstance().sendMessage(cacheTheme, postBody, new StatusEventListener());
        // Asks for the tab matching tagId, then closes the screen straight after the send is
        // queued.
        EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(tagId)));
        getContext().finish();
    }
}
