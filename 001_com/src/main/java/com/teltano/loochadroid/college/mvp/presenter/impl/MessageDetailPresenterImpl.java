package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.college.mvp.presenter.MessageDetailPresenter;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.IPresenter;

import java.net.ConnectException;

/**
 * Head presenter of a space message: the message row of the space message table, kept fresh by
 * the page's comment sync.
 */
public class MessageDetailPresenterImpl extends HeadPresenterImpl<CacheSpaceMessage, MessageView<CacheSpaceMessage>>
        implements MessageDetailPresenter<CacheSpaceMessage, MessageView<CacheSpaceMessage>> {

    @Override
    protected CacheSpaceMessage createCache() {
        return new CacheSpaceMessage();
    }

    @Override
    protected Uri getContentUri() {
        return ProviderUris.spaceMessageUri;
    }

    @Override
    protected Class getModelClass() {
        return SpaceMessageCachePresenter.class;
    }

    @Override
    public void share(int sourceType) {
        if (model != null) {
            ShareDialogFactory.createShareCacheSpaceBaseDialog(getActivity(), model, sourceType, this).show();
        }
    }

    @Override
    public void addChildPresenter(IPresenter presenter) {
        addSubPresenter(presenter);
    }

    @Override
    public void showImages() {
        SpaceContent content = model == null ? null : model.getMessage_content();
        if (content != null) {
            GalleryLauncher.openContents(getContext(), content.mMContents, 0, null);
        }
    }

    @Override
    public void showOriginal() {
        if (model == null || model.shareInfo == null) {
            return;
        }
        CacheSpaceMessage.ShareInfo shareInfo = model.shareInfo;
        if (shareInfo.isValidShare()) {
            Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
            intent.putExtra("is_home_space", false);
            intent.putExtra("owner_id", shareInfo.ownerId);
            intent.putExtra("message_id", shareInfo.originId);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else {
            ToastUtil.showToast(getContext(), R.string.space_message_has_deleted, Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void digMessage() {
        if (!TextUtils.isEmpty(messageId)) {
            restartLoader(R.id.id_dig_message, null, new DigLoader(getContext(), this));
        }
    }

    void onDigLoaded(EntityWrapper<CacheDigMessage> data) {
        destroyLoader(R.id.id_dig_message);
        CacheDigMessage dig = data.getEntity();
        if ("0".equals(data.getStatusCode()) && dig != null && !TextUtils.isEmpty(dig.all_credit)) {
            if ("0".equals(dig.now_credit)) {
                ToastUtil.showToast(getContext(), R.string.toast_dig_duplicated, Toast.LENGTH_SHORT, 1);
            } else {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.dig_credit, dig.all_credit), Toast.LENGTH_SHORT, 1);
            }
        } else if ("19".equals(data.getStatusCode())) {
            ToastUtil.showToast(getContext(), R.string.toast_dig_self, Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void openFile(SyncFile file) {
        GalleryLauncher.openSyncFile(getContext(), file, true, null);
    }

    @Override
    public void copyText(String text) {
        // No paragraph means the whole message.
        if (TextUtils.isEmpty(text) && model != null && model.getMessage_content() != null) {
            text = model.getMessage_content().text_message;
        }
        if (!TextUtils.isEmpty(text)) {
            CopyMessageCommand.copyText(getContext(), text.replace(CommonTextUtils.NBSP, ""));
        }
    }

    @Override
    public String getSource() {
        return userId;
    }

    static class DigLoader extends HTTPDataLoader<CacheDigMessage, MessageDetailPresenterImpl> {

        DigLoader(Context context, MessageDetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public CacheDigMessage doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).getDigMessage(getPresenter().messageId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<CacheDigMessage>> loader, EntityWrapper<CacheDigMessage> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onDigLoaded(data);
            }
        }
    }
}
