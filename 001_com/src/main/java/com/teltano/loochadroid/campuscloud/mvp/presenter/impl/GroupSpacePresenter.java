/*
 * Presenter for a group space message screen that builds CacheSpaceMessage cache data and names
 * SpaceMessageProcessor and the space-message query URI for its parent class to use. After the UI
 * is set up it starts GroupInfoLoader with ownerId. The loader reads the cached group in the
 * background and passes it back through onGroupLoaded, which stores it in the group field that
 * getGroup returns and gives it to the view. showFile turns the current message's contents into a
 * gallery list. setTitle sends the title, or the message text when no title is given, to
 * CopyMessageCommand.copyText.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SyncFilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupSpaceView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.net.ConnectException;
import java.util.ArrayList;

public class GroupSpacePresenter extends SpaceMessagePresenter3<CacheSpaceMessage, GroupSpaceView2<CacheSpaceMessage>> implements SyncFilePresenter<CacheSpaceMessage,GroupSpaceView2<CacheSpaceMessage>> {

    /**
     * Stays null until onGroupLoaded runs, and stays null if the group lookup failed or returned
     * nothing.
     */
    private CacheGroup group;

    @Override
    protected CacheSpaceMessage createCacheData() {
        // Goes through newSpaceMessage, so a subclass that overrides newSpaceMessage changes the
        // type created here.
        return newSpaceMessage();
    }

    protected CacheSpaceMessage newSpaceMessage(){
        return new CacheSpaceMessage();
    }

    @Override
    protected Class getProcessorClass() {
        return SpaceMessageProcessor.class;
    }

    @Override
    protected Uri getQueryUri() {
        return ContentUris2.spaceMessageQueryUri;
    }

    @Override
    public void initUIData() {
        super.initUIData();
        // With a null or empty ownerId no group lookup starts, so group stays null and the view
        // never gets setGroup.
        if (!TextUtils.isEmpty(ownerId)) {
            Bundle params = new Bundle();
            // The "group_Id" key must match the key that loadGroupInfo reads from the loader
            // arguments.
            params.putString("group_Id", ownerId);
            restartLoader(R.id.load_realtime_info, params, new GroupInfoLoader(getContext(), this));
        }
    }

    static class GroupInfoLoader extends HTTPDataLoader {

        public GroupInfoLoader(Context context, GroupSpacePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Any exception from GroupProcessor is printed and swallowed, so the loader delivers a
         * null entity rather than failing.
         */
        public CacheGroup loadGroupInfo() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle params = getBundleArgs();
            String groupId = params.getString("group_Id");
            CacheGroup group = null;
            try {
                group = ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return group;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadGroupInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((GroupSpacePresenter)getPresenter()).onGroupLoaded(loader,wrapper);
            }
        }
    }

    void onGroupLoaded(Loader<EntityWrapper<CacheGroup>> loader, EntityWrapper<CacheGroup> wrapper) {
        // The loader is destroyed as soon as its result arrives, so each restartLoader call yields
        // one lookup.
        destroyLoader(loader.getId());
        group = wrapper.getEntity();
        if (group != null) {
            ((GroupSpaceView2) getView()).setGroup(group);
        }
    }

    @Override
    public CacheGroup getGroup() {
        return group;
    }

    @Override
    public void showFile(SyncFile file, View playView) {
        // Works from the message returned by current(); with no current message, no content or an
        // empty content list, nothing is opened.
        CacheSpaceMessage currentSpaceMessage = current();
        if(currentSpaceMessage != null){
            SpaceContent spaceContent = currentSpaceMessage.getMessage_content();
            if(spaceContent != null){
                MContents mContents = spaceContent.mMContents;
                if(mContents != null && mContents.contentList != null && !mContents.contentList.isEmpty()){
                    ArrayList<CacheFile> list = new ArrayList<CacheFile>();
                    int index = 0;
                    // Type 7 contents whose SyncFile type is 3 or 5 become CacheFiles, and type 34
                    // contents become local cache files built from the message text with type 3.
                    // All other types are skipped.
                    for(MContent mContent : mContents.contentList) {
                        int contentType = ConvertUtil.stringToInt(mContent.getType());
                        if(7 == contentType){
                            SyncFile syncFile = (SyncFile)mContent.getBase();
                            if(syncFile != null){
                                int type = ConvertUtil.stringToInt(syncFile.type);
                                if(3 == type || 5 == type){
                                    CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
                                    list.add(cacheFile);
                                    if(cacheFile.syncFile.equals(file)){
                                        // index is the position of the tapped file in the gallery
                                        // list. For contents [34, 7 matching file], the list ends
                                        // with size 2, so index is 1. When no entry matches, index
                                        // stays 0.
                                        index = list.size() - 1;
                                    }
                                }
                            }
                        }else if(34 == contentType){
                            list.add(CacheFile.createLocalCacheFile(mContent.getMessage(), 3, null));
                        }
                    }
                    // Only image-like entries are collected, so a message without them opens no
                    // gallery.
                    if(!list.isEmpty()) {
                        GalleryLauncher.startGallery(getContext(), playView, list, null, index, 0, true);
                    }
                }
            }
        }
    }

    @Override
    public void setTitle(String title) {
        // An empty title falls back to the text of the cached message, if one exists.
        if (TextUtils.isEmpty(title) && cacheData != null) {
            SpaceContent spaceContent = cacheData.getMessage_content();
            if (spaceContent != null) {
                title = spaceContent.text_message;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            // Non-breaking space markers are stripped before the text is copied.
            String text = title.replace(CommonTextUtils.NBSP, "");
            CopyMessageCommand.copyText(getContext(), text);
        }
    }

}
