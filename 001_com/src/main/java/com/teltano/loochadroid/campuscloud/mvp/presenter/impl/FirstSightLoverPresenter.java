/*
 * Drives a profile editing screen with two parts: a photo set with a recommend value, and a list
 * of personality tags. On start it runs two loaders, one for the user's FirstSightLover record and
 * one for the tags. A shared counter dismisses the progress dialog once both have reported. Picked
 * photos are checked, placed into a view slot, then converted in a per-slot loader and placed
 * again when ready. Saving sends the photos and recommend value through SaveLoverLoader. It then
 * reports the result, broadcasts refresh events and finishes the activity. Each loader is
 * destroyed in its callback, so a result is not delivered twice.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalityTags;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PersonalityView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.model.server.PersonalityTags;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.widget.CachedFileInfo;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class FirstSightLoverPresenter extends BasePresenter2<PersonalityView> implements PhotoPresenter<PersonalityView> {

    /**
     * Request code recorded by removePhoto and consumed once by the next successful image pick; -1
     * means none is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Counts finished loads from the lover loader and the tags loader; the dialog opened in
     * initUIData is dismissed once it exceeds 1.
     */
    int loadCount = 0;
    /**
     * Set when the tags screen is opened from showTag, so onResume reloads the tags once on
     * return.
     */
    boolean needRefreshTags = false;

    @Override
    public void initUIData() {
        super.initUIData();
        initLoader(R.id.id_account_safe, null, new FirstSightLoverLoader(getContext(), this));
        restartLoader(R.id.id_get_my_personality_tag, null, new PersonalityTagsLoader(getContext(), this));
        // Dismissed only after both loaders above have reported, through loadCount.
        showInteractingProgressDialog(R.string.music_loading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the first selected file is used. Both request-code branches consume
            // pendingRequestCode the same way.
            if ((requestCode == 5 || requestCode == 1) && data != null) {
                ArrayList<CacheFile> imagesSelected = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (imagesSelected != null && !imagesSelected.isEmpty()) {
                    CacheFile cacheFile = imagesSelected.get(0);
                    // The pending code is copied and reset before setPhotoFile, so one removePhoto
                    // call targets exactly one picked image.
                    int requestCodeTmp = pendingRequestCode;
                    pendingRequestCode = -1;
                    setPhotoFile(cacheFile, requestCodeTmp);
                }
            } else if ((requestCode == 33 || requestCode == 3)
                    && data != null) {
                ArrayList<CacheFile> imagesSelected = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (imagesSelected != null && !imagesSelected.isEmpty()) {
                    CacheFile cacheFile = imagesSelected.get(0);
                    int requestCodeTmp = pendingRequestCode;
                    pendingRequestCode = -1;
                    setPhotoFile(cacheFile, requestCodeTmp);
                }
            }
        }
    }

    @Override
    public void removePhoto(int requestCode) {
        // Only records the slot: nothing is removed here, and the recorded code is used by the
        // next image result in onActivityResult.
        pendingRequestCode = requestCode;
    }

    /**
     * 加载初始数据
     *
     * @param loader 载入器
     * @param data   载入的数据
     */
    public void onFirstSightLoaded(Loader<EntityWrapper<FirstSightLover>> loader, EntityWrapper<FirstSightLover> data) {
        // Counted before the status check, so a failed load still counts toward dismissing the
        // shared progress dialog.
        ++loadCount;
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            FirstSightLover lover = data.getEntity();
            // Per-user key, so counts stored for different accounts on the same device stay apart.
            String key = "key_last_praised_count_" + LoochaCookie.getLoochaUserId();
            int lastPraiseCount = ApplicationUtil.getLoochaInt(getContext(), key);
            // The view gets the value stored on the previous visit; the stored value is then
            // replaced with the current lover.state. Example: stored 3 and state "5" shows with 3,
            // then stores 5 for next time.
            getView().showLover(lover, lastPraiseCount);
            if (lover != null) {
                ApplicationUtil.setLoochaInt(getContext(), key, ConvertUtil.returnInt(lover.state));
            }
        } else {
            // Any status other than "0" shows an empty lover with a count of 0 and leaves the
            // stored count unchanged.
            getView().showLover(null, 0);
        }
        destroyLoader(loader.getId());
        if (loadCount > 1) {
            dismissInteractingProgressDialog();
        }
    }

    /**
     * 提交结果处理
     *
     * @param loader     载入器
     * @param statusCode 提交结果
     */
    public void onPhotosSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> statusCode, int recommend) {
        // The dialog is dismissed and the activity finished whatever the status, so every outcome
        // ends this screen.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(statusCode.getStatusCode(), "0")) {
            // On status "0" the recommend value is stored per user, listeners are told to reset
            // the lover index, and RESULT_OK is set for the caller.
            ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "key_sight_lover_recommend" + LoochaCookie.getLoochaUserId(), recommend);
            EventBus.getDefault().post(BroadcastActions.resetLoversIndexAction);
            getContext().setResult(Activity.RESULT_OK);
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_photo_save_success), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(statusCode.getStatusCode(), String.valueOf(8003))) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_lack_fall_in_love_cover), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(statusCode.getStatusCode(), String.valueOf(2000))) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_least_one_photo), Toast.LENGTH_SHORT, 1);
        } else {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_photo_save_fail), Toast.LENGTH_SHORT, 1);
        }
        // Posted for every outcome, success or failure, just before the activity finishes.
        EventBus.getDefault().post(BroadcastActions.refreshInfoAction);
        getContext().finish();
    }

    @Override
    public void showPhotos(ArrayList<LoverPhoto> photos, int recommend) {
        Bundle args = new Bundle();
        // SaveLoverLoader reads the photo list back under this same key, so the two keys must stay
        // in step.
        args.putSerializable("upload_percent", photos);
        args.putInt("_recommend", recommend);
        // initLoader reuses an existing loader with this id, unlike restartLoader used for single
        // photos.
        initLoader(R.id.id_save, args, new SaveLoverLoader(getContext(), this));
        showInteractingProgressDialog(R.string.pm_sending);
    }

    /**
     * Only the edit id launches the profile screen; other ids do nothing.
     */
    @Override
    public void selectPhoto(int i) {
        if (i == R.id.id_edit) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_5_4");
            Intent intent = new Intent(getContext(), ActCampusMyProfile.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void setPhotoFile(CacheFile file, int requestCode) {
        File testFile = new File(file.localPath);
        // Missing or zero-length files are rejected with a toast before any view slot is touched.
        if (!testFile.exists() || testFile.length() == 0) {
            ToastHelper.showToastWithDuration(getContext(), R.string.file_not_exist, Toast.LENGTH_SHORT, 1);
            return;
        }
        // The view places the file in a slot for this request code and returns that slot index;
        // the true flag marks the first placement, before conversion.
        int viewIndex = getView().measureItem(new CachedFileInfo(file, true), requestCode);
        Bundle args = new Bundle();
        args.putSerializable("CacheFile", file);
        args.putInt("view_id", viewIndex);
        // Loader ids are offset by slot index, so each slot has its own loader and a new pick for
        // the same slot restarts that slot's load.
        restartLoader(R.id.kbid_start + viewIndex, args, new CacheFileLoader(getContext(), this));
    }

    @Override
    public void showTag(PersonalityTag personalityTag) {
        // Only the synthetic entry with id -1, added in onPersonalityTagsLoaded, opens the tags
        // screen; real tags are ignored here.
        if (personalityTag != null && ConvertUtil.stringToInt(personalityTag.id) == -1) {
            Intent intent = new Intent(getContext(), ActPersonalityTags.class);
            CampusActivityManager.launchIntent(getContext(), intent);
            needRefreshTags = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the tags load again only once per visit to the
        // tags screen.
        if (needRefreshTags) {
            needRefreshTags = false;
            restartLoader(R.id.id_get_my_personality_tag, null, new PersonalityTagsLoader(getContext(), this));
        }
    }

    private void onCacheFileLoaded(Loader<EntityWrapper<CacheFile>> kSingerVodLoader, EntityWrapper<CacheFile> kSingerPayEntityWrapper, int viewId) {
        destroyLoader(kSingerVodLoader.getId());
        CacheFile cacheFile = kSingerPayEntityWrapper.getEntity();
        // A null entity means conversion failed in CacheFileLoader; the toast shows only while a
        // view is still attached.
        if (cacheFile != null && getView() != null) {
            // Places the converted file in the same slot index, this time with the false flag.
            getView().measureItem(new CachedFileInfo(cacheFile, false), viewId);
        } else if (getView() != null) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_photo_save_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    static class CacheFileLoader extends HTTPDataLoader<CacheFile, IPresenter> {
        /**
         * Read from the bundle during loading and kept on the loader, so onLoadFinished can report
         * which slot the result belongs to.
         */
        int viewId;

        public CacheFileLoader(Context context, FirstSightLoverPresenter presenter) {
            super(context, presenter);
        }

        public CacheFile loadCacheFileData() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            // Defaults to -1 when the bundle has no slot index.
            viewId = bundle.getInt("view_id", -1);
            CacheFile toSetFileInfo = (CacheFile) bundle.getSerializable("CacheFile");

            // A conversion failure is logged and null is returned, so its slot is not marked as
            // processed.
            try {
                ArrayList<Object> files = new ArrayList<Object>();
                files.add(toSetFileInfo);
                // The file is wrapped in a one-element list because convertContents takes a list;
                // the same object is returned after conversion.
                UploadTask.convertContents(files, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return toSetFileInfo;
        }

        @Override
        public CacheFile doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadCacheFileData();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<CacheFile>> kSingerVodLoader, EntityWrapper<CacheFile> wrapper) {
            super.onLoadFinished(kSingerVodLoader, wrapper);
            // The presenter may be gone by the time the load finishes, so the callback is skipped
            // when it is null.
            if (getPresenter() != null) {
                ((FirstSightLoverPresenter) getPresenter()).onCacheFileLoaded(kSingerVodLoader, wrapper, viewId);
            }
        }
    }

    private void onPersonalityTagsLoaded(Loader<EntityWrapper<PersonalityTags>> kSingerVodLoader, EntityWrapper<PersonalityTags> wrapper) {
        // Shares loadCount with onFirstSightLoaded; on later reloads from onResume the count is
        // already above 1, so the dismiss call runs every time.
        ++loadCount;
        destroyLoader(kSingerVodLoader.getId());
        if (loadCount > 1) {
            dismissInteractingProgressDialog();
        }
        if (wrapper.getEntity() != null) {
            List<PersonalityTag> personalityTagList = wrapper.getEntity().list;
            if (personalityTagList != null) {
                // Appends a synthetic entry with id -1 that works as the add or modify button.
                // Example: an empty list becomes one entry with the add text, and three tags
                // become four with the modify text last.
                PersonalityTag tag = new PersonalityTag();
                tag.id = String.valueOf(-1);
                tag.name = getContext().getString(personalityTagList.isEmpty() ? R.string.add_personality_tag : R.string.modify_personality_tag);
                personalityTagList.add(tag);
            }
            // A null list is passed to the view as null, with no synthetic entry.
            getView().showPersonalityTags(personalityTagList);
        }
    }

    static class PersonalityTagsLoader extends HTTPDataLoader<PersonalityTags, IPresenter> {

        public PersonalityTagsLoader(Context context, FirstSightLoverPresenter presenter) {
            super(context, presenter);
        }

        public PersonalityTags loadPersonalityTags() throws ConnectException, HttpException, HttpRequestStatusException {
            // Passes false to getPersonalityTags for this user's tag list.
            return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).getPersonalityTags(false);
        }

        @Override
        public PersonalityTags doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPersonalityTags();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<PersonalityTags>> kSingerVodLoader, EntityWrapper<PersonalityTags> wrapper) {
            super.onLoadFinished(kSingerVodLoader, wrapper);
            if (getPresenter() != null) {
                ((FirstSightLoverPresenter) getPresenter()).onPersonalityTagsLoaded(kSingerVodLoader, wrapper);
            }
        }
    }

    static class SaveLoverLoader extends HTTPDataLoader<Void, IPresenter> {
        int recommend;

        public SaveLoverLoader(Context context, FirstSightLoverPresenter presenter) {
            super(context, presenter);
        }

        public Void saveLover() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            ArrayList<LoverPhoto> photoUrls = (ArrayList<LoverPhoto>) bundle.getSerializable("upload_percent");
            // Kept on the loader so onLoadFinished can return the same value to onPhotosSaved.
            recommend = bundle.getInt("_recommend");
            FirstSightLover firstSightLover = new FirstSightLover();
            firstSightLover.photos = photoUrls;
            firstSightLover.recommend = recommend;
            ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).updateFirstSightLover(firstSightLover);
            // The save returns nothing; success or failure reaches onPhotosSaved through the
            // wrapper's status code.
            return null;
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return saveLover();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> kSingerVodLoader, EntityWrapper<Void> wrapper) {
            super.onLoadFinished(kSingerVodLoader, wrapper);
            ((FirstSightLoverPresenter) getPresenter()).onPhotosSaved(kSingerVodLoader, wrapper, recommend);
        }
    }

    public static class FirstSightLoverLoader extends HTTPDataLoader<FirstSightLover, IPresenter> {

        public FirstSightLoverLoader(Context context, FirstSightLoverPresenter presenter) {
            super(context, presenter);
        }

        public FirstSightLover loadFirstSightLover() throws ConnectException, HttpException, HttpRequestStatusException {
            // Loads the record for the user id from LoochaCookie.
            return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).getFirstSightLover(LoochaCookie.getLoochaUserId());
        }

        @Override
        public FirstSightLover doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadFirstSightLover();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<FirstSightLover>> kSingerVodLoader, EntityWrapper<FirstSightLover> wrapper) {
            super.onLoadFinished(kSingerVodLoader, wrapper);
            ((FirstSightLoverPresenter) getPresenter()).onFirstSightLoaded(kSingerVodLoader, wrapper);
        }
    }
}
