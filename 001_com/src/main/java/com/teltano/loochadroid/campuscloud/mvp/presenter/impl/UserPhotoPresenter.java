/*
 * Shows one user's photos from the local space photo table, newest first, and pages more from the
 * network through SpaceMessageStatService with the extended limit. userId defaults to the
 * logged-in user and is replaced by the "userId" extra. onActivityResult turns a picked file into
 * a photo-wall upload through UploadManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheListPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.view.CacheListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class UserPhotoPresenter extends BasePresenter3<CacheListView<Cursor>> implements CacheListPresenterContract<CacheListView<Cursor>> {

    /**
     * Used both as the publisher filter of the local query and as the user passed to each network
     * page fetch.
     */
    private String userId = LoochaCookie.getLoochaUserId();
    @Override
    public void initUIData() {
        // The id is chosen before super.initUIData and setUserId, so anything they run already
        // sees it.
        Intent intent = getContext().getIntent();
        if (intent != null && intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
        }
        super.initUIData();
        getView().setUserId(userId);
    }
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(SpaceMessageStatService.class).fetchPhotoPage(getPageIndex(),userId, NewBaseProcessor.extendedLimit);
    }


    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.spacePhotoQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // For example, userId "42" gives the arguments {"42", "9"}: rows published by 42 whose
        // space type is not 9.
        return "_publisher_id = ? and _space_type != ?";
    }
    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{userId, String.valueOf(9)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // Every local result is handed to the view with append false.
        getView().setItems(cursor, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the first picked file is sent, as a photo-wall post of the school's space (type
            // 4) owned by the school group id. A missing or empty result sends nothing.
            if (requestCode == 6) {
                ArrayList<CacheFile> result = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (result != null && !result.isEmpty()) {
                    List<Object> list = new ArrayList<Object>();
                    list.add(result.get(0));
                    CachePhoto photo = new CachePhoto(false);
                    photo.setOwner_id(CampusSettings.getSchoolGroupId());
                    photo.setSpace_type(4);
                    photo.setMessage_type(SpaceMessageBase.MESSAGE_TYPE_CAMPUS_PHOTO_WALL);
                    UploadManager.getInstance().sendMessage(photo, list, null);
                }
            }
        }
    }
}
