package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.GroupMessagePresenter;
import com.teltano.loochadroid.college.mvp.view.GroupMessageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.net.ConnectException;

/**
 * Head presenter of a group's message. The page has no comment sync, so the message is fetched
 * here (and stored, which the row loader then shows); the message's owner is its group.
 */
public class GroupMessagePresenterImpl extends HeadPresenterImpl<CacheSpaceMessage, GroupMessageView<CacheSpaceMessage>>
        implements GroupMessagePresenter<CacheSpaceMessage, GroupMessageView<CacheSpaceMessage>> {

    private Group group;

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
    public void initUIData() {
        super.initUIData();
        if (!TextUtils.isEmpty(messageId)) {
            restartLoader(R.id.load_data, null, new GroupMessageLoader(getContext(), this));
        }
    }

    void onGroupLoaded(EntityWrapper<Group> data) {
        destroyLoader(R.id.load_data);
        if (data.getEntity() != null && getView() != null) {
            group = data.getEntity();
            getView().setGroup(group);
        }
    }

    @Override
    public Group getGroup() {
        return group;
    }

    @Override
    public void share(int sourceType) {
        if (model != null) {
            ShareDialogFactory.createShareCacheSpaceBaseDialog(getActivity(), model, sourceType, this).show();
        }
    }

    @Override
    public void handleFile(SyncFile file) {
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

    /**
     * Fetches and stores the message, then reads its group.
     */
    static class GroupMessageLoader extends HTTPDataLoader<Group, GroupMessagePresenterImpl> {

        GroupMessageLoader(Context context, GroupMessagePresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Group doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            GroupMessagePresenterImpl p = getPresenter();
            ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(p.ownerId, p.messageId, true);
            if (TextUtils.isEmpty(p.ownerId)) {
                return null;
            }
            CacheGroup cacheGroup = ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(p.ownerId);
            return cacheGroup == null ? null : cacheGroup.getGroup();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Group>> loader, EntityWrapper<Group> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onGroupLoaded(data);
            }
        }
    }
}
