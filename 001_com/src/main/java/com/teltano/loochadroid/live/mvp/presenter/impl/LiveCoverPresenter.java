/*
 * Runs the cover screen for a live anchor. It loads the anchor's covers from the server and merges
 * in covers picked on this device. It lets the user pick new images, delete covers, or return one
 * as the activity result. Picked images get negative ids and stay in localCovers until removed,
 * and a failed load shows only those local covers. Server deletes run through CoverDeleteLoader,
 * which reports back to onDeleteFinished. localCovers survive through the page cache, and
 * onPageCacheRestored moves the id counter past every restored id.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.loochadroid.live.model.server.AnchorCoverObj;
import com.teltano.loochadroid.live.mvp.presenter.AnchorCoverPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAnchorCoverView;
import com.teltano.loochadroid.live.mvp.view.impl.CampusCoverUploadFailView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.vr.R;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveCoverPresenter extends ListDataPresenter<LiveAnchorCoverView> implements AnchorCoverPresenter<LiveAnchorCoverView> {
    /**
     * Request code for the image picker; onActivityResult matches its result with the literal case
     * 1, so the two values must stay equal.
     */
    private static int requestCode = 1;
    /**
     * Server covers with state 2, rebuilt by updateCoverList and handed to the dialog in
     * clearCover.
     */
    List<AnchorCover> covers;
    /**
     * Covers picked on this device, each under a negative id; merged into the first page of every
     * successful load and into the list shown after a failed one.
     */
    ArrayList<AnchorCover> localCovers;
    ArrayList<String> selectedFileIds;
    /**
     * Magnitude of the next local id; ids are its negation, so they run -1, -2, -3, and the
     * counter only ever grows.
     */
    long localIdCounter = 1;

    @Override
    public void initUIData() {
        // These lists are created here, before the page cache is restored into them, so
        // uploadCover, replaceCover and the load callbacks depend on initUIData having run.
        localCovers = new ArrayList<AnchorCover>();
        selectedFileIds = new ArrayList<String>();
        covers = new ArrayList<>();
        super.initUIData();
        // A "file_id" extra from the launching activity is passed to the view's showAnchorError.
        String selectId = getContext().getIntent().getStringExtra("file_id");
        if (selectId != null) {
            getView().showAnchorError(selectId);
        }
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getAnchorCover();
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // Status code "0" means success; any other status drops the server list and shows only the
        // local covers, replacing the list.
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            if (wrapper.getEntity() != null) {
                List<AnchorCover> finalCovers = ((AnchorCoverObj) wrapper.getEntity()).list;
                // Page index "0" is the first page, which replaces the shown list and resets
                // covers; later pages are appended and add to covers.
                if (TextUtils.equals(getPageIndex(), "0")) {
                    // addAll changes the entity's own list; when that list is null the view gets
                    // null and no local covers.
                    if (finalCovers != null)
                        finalCovers.addAll(localCovers);
                    getView().showAnchorCovers(finalCovers, false);
                    updateCoverList(finalCovers, false);
                } else {
                    getView().showAnchorCovers(finalCovers, true);
                    updateCoverList(finalCovers, true);
                }
            }
        } else {
            List<AnchorCover> finalCovers = new ArrayList<AnchorCover>();
            finalCovers.addAll(localCovers);
            getView().showAnchorCovers(finalCovers, false);
        }
    }

    /**
     * Keeps only state-2 covers. Example: a first page with states 0, 2, 1, 2 leaves covers
     * holding the two state-2 entries, and a later page adds its own state-2 entries after them.
     */
    private void updateCoverList(List<AnchorCover> datas, boolean isGetMore) {
        if (!isGetMore) {
            covers.clear();
        }
        if (datas == null) {
            // Clearing happens before this check, so a null first page still empties covers.
            return;
        }
        for (AnchorCover cover : datas) {
            if (cover.state == 2) {
                covers.add(cover);
            }
        }
    }

    @Override
    public void saveCover(String localPath, String serverId) {
        // Returns the chosen cover to the calling activity, with its path under
        // "_result_file_list" and its id under "id", then closes this screen.
        Intent intent = new Intent();
        intent.putExtra("_result_file_list", localPath);
        intent.putExtra("id", serverId);
        getContext().setResult(Activity.RESULT_OK, intent);
        getContext().finish();
    }

    @Override
    public void loadCover() {
        // The picked files come back through onActivityResult under requestCode.
        MediaPicker.openImageSelectAspect(getContext(), requestCode, 4, 3, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picker returns a serialized list of CacheFile under "_result_file_list".
                    ArrayList<CacheFile> cacheFiles = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    addCoverFiles(cacheFiles);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives each picked file its own negative id. For example, with the counter at 3 the cover
     * gets id "-3" and fileId -3, and the counter becomes 4. The covers are appended to the view
     * and kept in localCovers, so a reload of the list while they upload keeps them.
     */
    public void addCoverFiles(ArrayList<CacheFile> coverFiles) {
        List<AnchorCover> covers = new ArrayList<>();
        for (CacheFile cacheFile : coverFiles) {
            // Covers not yet on the server get negative ids
            AnchorCover cover = new AnchorCover();
            cover.setId(String.valueOf(-localIdCounter));
            cover.state = 1;
            cover.fileId = -localIdCounter;
            cover.imgUrl = cacheFile.syncFile.local_uri;
            cover.cacheFile = cacheFile;
            covers.add(cover);
            // The id is passed before the counter moves on, so the cover shown in the view and the
            // localCovers entry share one id.
            uploadCover(cacheFile, -localIdCounter);
            localIdCounter++;
        }
        // true appends the new covers after those already shown instead of replacing them.
        getView().showAnchorCovers(covers, true);
    }

    public void deleteCovers(ArrayList<String> ids) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("id_list", ids);
        // The ids travel in the bundle under "id_list"; the loader reads that key in its
        // background task and again when it finishes.
        restartLoader(R.id.id_image_delete, bundle, new CoverDeleteLoader(getContext(), this));
    }

    @Override
    public void showCover(final AnchorCover cover) {
        // Both branches build the same two items, delete and cancel.
        String[] itemName = null;
        if (cover.state == 0)
            itemName = new String[]{getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_live_delete_cover), getContext().getResources().getString(com.teltano.loochashareutil.R.string.cancel),};
        else
            itemName = new String[]{
                    getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_live_delete_cover),
                    getContext().getResources().getString(com.teltano.loochashareutil.R.string.cancel),
            };
        CustomDialog.Builder customDialog = new CustomDialog.Builder(getContext());
        customDialog.setItems(itemName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cover.state != 0) {

                }
                // Item 0 (delete) maps to case 1, item 1 (cancel) to case 2
                int realIndex = which + 1;
                switch (realIndex) {
                    case 0:
                        saveCover(cover.imgUrl, String.valueOf(cover.fileId));
                        break;
                    case 1:
                        ArrayList<String> ids2 = new ArrayList<>();
                        ids2.add(String.valueOf(cover.getId()));
                        // A negative id marks a cover that exists only on this device. It is
                        // dropped from the view and from localCovers with no server call. A
                        // positive id goes to the server through deleteCovers, and the view
                        // changes only after that request succeeds.
                        if (ConvertUtil.stringToLong(cover.getId()) < 0) {
                            getView().showAnchorNames(ids2);
                            replaceCover(null, ConvertUtil.stringToLong(cover.getId()));
                        } else {
                            deleteCovers(ids2);
                        }
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        customDialog.build().show();
    }

    @Override
    public void clearCover() {
        // Shows a dialog that lists the state-2 covers gathered in covers; the view's dismiss
        // listener closes the dialog.
        final LayoutDialog customDialog = new LayoutDialog(getContext(), com.teltano.loochadroid.college.R.layout.layout_cover_check_fail);
        customDialog.show();
        CampusCoverUploadFailView coverUploadFailView = (CampusCoverUploadFailView) customDialog.getContentView().findViewById(com.teltano.loochadroid.college.R.id.id_view);
        coverUploadFailView.setData(covers);
        coverUploadFailView.setDismissListener(new CampusCoverUploadFailView.DismissListener() {
            @Override
            public void onDismiss() {
                customDialog.dismiss();
            }
        });
    }

    @Override
    public void uploadCover(CacheFile file, Long localId) {
        // If localCovers already holds this id, nothing is added, so one id is stored at most
        // once.
        for (AnchorCover cover : localCovers) {
            if (TextUtils.equals(cover.getId(), String.valueOf(localId)))
                return;
        }
        AnchorCover cover = new AnchorCover();
        cover.setId(String.valueOf(localId));
        cover.state = 1;
        // fileId is parsed from the file's serverId, not taken from localId.
        cover.fileId = ConvertUtil.stringToLong(file.serverId);
        cover.imgUrl = file.syncFile.local_uri;
        // The SyncFile is kept as a string so that onPageCacheRestored can rebuild it.
        cover.syncFileString = file.syncFile.toObjectData();
        cover.cacheFile = file;
        this.localCovers.add(cover);
    }

    @Override
    public void replaceCover(CacheFile file, Long localId) {
        // Matches by the string form of localId; for example, -3 matches a cover whose id is "-3".
        for (int i = 0; i < localCovers.size(); i++) {
            if (TextUtils.equals(localCovers.get(i).getId(), String.valueOf(localId)))
                localCovers.remove(i);
        }
    }

    /**
     * Static, so it keeps no implicit reference to the outer presenter and reaches it only through
     * getPresenter.
     */
    static class CoverDeleteLoader extends HTTPDataLoader {

        public CoverDeleteLoader(Context context, LiveCoverPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return deleteCoversRemote();
        }

        public Void deleteCoversRemote() throws ConnectException, HttpException, HttpRequestStatusException {
            // The id list written by deleteCovers; the API result is discarded, and
            // onDeleteFinished acts only on the wrapper's status code.
            List<String> ids = (List<String>) getBundleArgs().getSerializable("id_list");
            ProcessorFactory.getProcessor(LiveRoomApi.class).deleteMembers(ids);
            return null;
        }


        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // Reads the same ids again so that onDeleteFinished knows which covers to remove from
            // the view.
            List<String> ids = (List<String>) getBundleArgs().getSerializable("id_list");
            ((LiveCoverPresenter) (getPresenter())).onDeleteFinished(loader, wrapper, ids);
        }
    }

    public void onDeleteFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, List<String> ids) {
        // Destroys the delete loader once its result is handled.
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.operation_success, Toast.LENGTH_SHORT);
            // On success the deleted ids go to showAnchorNames, the same call showCover uses for
            // local covers; any other status only shows a failure toast.
            getView().showAnchorNames(ids);
        } else {
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_operate_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected boolean needPageDataCache() {
        return true;
    }

    @Override
    public void onPageCacheRestored(BasePresenter presenter) {
        // presenter is the cached copy; each of its local covers gets a fresh CacheFile built from
        // the stored fileId, imgUrl and syncFileString.
        LiveCoverPresenter cacheData = (LiveCoverPresenter) presenter;
        if (cacheData != null) {
            if (cacheData.localCovers != null) {
                for (int i = 0; i < cacheData.localCovers.size(); i++) {
                    cacheData.localCovers.get(i).cacheFile = new CacheFile();
                    cacheData.localCovers.get(i).cacheFile.serverId = String.valueOf(cacheData.localCovers.get(i).fileId);
                    cacheData.localCovers.get(i).cacheFile.locate = 0;
                    cacheData.localCovers.get(i).cacheFile.localPath = cacheData.localCovers.get(i).imgUrl;
                    cacheData.localCovers.get(i).cacheFile.syncFile = new SyncFile();
                    cacheData.localCovers.get(i).cacheFile.syncFile = ConvertUtil.parseObjectData(cacheData.localCovers.get(i).syncFileString, SyncFile.class);
                    // Parsing can yield null, and an empty SyncFile is used in that case.
                    if(cacheData.localCovers.get(i).cacheFile.syncFile == null){
                        cacheData.localCovers.get(i).cacheFile.syncFile = new SyncFile();
                    }
                    // Only entries with negative ids are carried into this presenter's
                    // localCovers.
                    if (ConvertUtil.stringToLong(cacheData.localCovers.get(i).getId()) < 0) {
                        this.localCovers.add(cacheData.localCovers.get(i));
                    }
                }
            }
            // Moves the counter past every restored id. Example: counter 1 and covers -1, -3: -1
            // >= -1 sets it to 2, then -2 >= -3 sets it to 4, so the next picked cover gets -4.
            for (AnchorCover cover : localCovers) {
                if (-localIdCounter >= ConvertUtil.stringToLong(cover.getId())) {
                    localIdCounter = -ConvertUtil.stringToLong(cover.getId()) + 1;
                }
            }
        }
    }
}
