/*
 * Shows how much space the app's cache folders use, clears those folders along with several
 * processors' cached data, and copies the app's databases to external storage. Each job runs in
 * its own background loader, and the loader hands its result back to a presenter callback. Every
 * callback destroys its loader before it updates the view. Clearing shows a blocking progress
 * dialog. When clearing finishes, a new size calculation starts and the dialog is dismissed, so
 * the size label changes only when that new calculation delivers. toggle starts no loader: it
 * shows a toast and delegates to ServerSettingManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.InputTextView;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import com.teltano.mvp.presenter.IPresenter;

public class CacheSettingPresenter extends BasePresenter2<InputTextView> implements ToggleablePresenter3<InputTextView> {
    @Override
    public void initUIData() {
        super.initUIData();
        // The first size calculation starts as soon as the UI is initialised, and its result
        // reaches the view through onCacheSizeLoaded.
        restartLoader(R.id.id_calculate_cache, null, new CalculateCacheLoader(getContext(), this));
    }

    @Override
    public void toggle() {
        ToastHelper.showTextToastWithDuration(getContext(),
                getContext().getString(R.string.str_admin_clean_start), Toast.LENGTH_SHORT, 1);
        ServerSettingManager.getInstance().clearCache();
    }

    @Override
    public void expand() {
        ToastHelper.showToastWithDuration(getContext(), R.string.str_export_db, Toast.LENGTH_SHORT, 1);
        // The export runs under the R.id.id_export_database loader id, and its outcome arrives in
        // onExportFailed or onExportFinished.
        restartLoader(R.id.id_export_database, null, new ExportDatabaseLoader(getContext(), this));
    }

    /**
     * Reached only when ExportDatabaseLoader has set its exportFailed flag; the loader is
     * destroyed first so a later expand starts a new export.
     */
    private void onExportFailed(Loader<Void> loader) {
        destroyLoader(loader.getId());
        ToastHelper.showTextToastWithDuration(getContext(), "Export Failed", Toast.LENGTH_SHORT, 1);
    }

    void onExportFinished(Loader<Void> loader, Void result) {
        destroyLoader(loader.getId());
        ToastHelper.showTextToastWithDuration(getContext(), "Export Complete", Toast.LENGTH_SHORT, 1);
    }

    @Override
    public void collapse() {
        // The dialog stays up until onCacheClearFinished dismisses it, after the background
        // deletion has returned.
        showInteractingProgressDialog(R.string.clearing_cache);
        restartLoader(R.id.id_clear_cache_loader, null, new ClearCacheLoader(getContext(), this));
    }

    /**
     * The Integer result is not used here. The clear loader is destroyed, a new calculation is
     * started, and only then is the dialog dismissed, so the old size label stays visible until
     * the new total is delivered.
     */
    void onCacheClearFinished(Loader<Integer> loader, Integer result) {
        destroyLoader(loader.getId());
        //重新计算CacheSize
        restartLoader(R.id.id_calculate_cache, null, new CalculateCacheLoader(getContext(), this));
        dismissInteractingProgressDialog();
    }

    private void onCacheSizeLoaded(Loader<Integer> loader, Integer size) {
        destroyLoader(loader.getId());
        // The Integer goes through ConvertUtil.returnInt before FileUtils turns the byte count
        // into a display label.
        getView().showText(FileUtils.getFileLengthLabel(ConvertUtil.returnInt(size)));
    }

    /**
     * Adds up the sizes of the same six folders that ClearCacheLoader deletes. A new instance is
     * created for every calculation, so totalSize always starts at 0.
     */
    static class CalculateCacheLoader extends PresenterDataLoader<Integer, IPresenter> {
        int totalSize = 0;

        public CalculateCacheLoader(Context context, CacheSettingPresenter presenter) {
            super(context, presenter);
            totalSize = 0;
        }

        @Override
        public Integer loadInBackground() {
            return computeCacheSize();
        }

        /**
         * Folders that don't exist are skipped. For example, if getFolderSize gives 3000 for the
         * photo cache folder and 500 for tmpDir, and the other four folders are missing, the
         * result is 3500.
         */
        public Integer computeCacheSize() {
            File photoCache = new File(LoochaCookie.photoCacheDir);
            if (photoCache.exists()) {
                totalSize += FileUtils.getFolderSize(photoCache);
            }
            File thumbCache = new File(LoochaCookie.photoThumbCacheDir);
            if (thumbCache.exists()) {
                totalSize += FileUtils.getFolderSize(thumbCache);
            }
            File cameraPhotoCacheDir = new File(LoochaCookie.cameraPhotoCacheDir);
            if (cameraPhotoCacheDir.exists()) {
                totalSize += FileUtils.getFolderSize(cameraPhotoCacheDir);
            }
            File tmpDir = new File(LoochaCookie.tmpDir);
            if (tmpDir.exists()) {
                totalSize += FileUtils.getFolderSize(tmpDir);
            }
            File appCacheDir = new File(LoochaCookie.getAppCacheDir());
            if (appCacheDir.exists()) {
                totalSize += FileUtils.getFolderSize(appCacheDir);
            }
            File loochaVideoDir = new File(MicroVideoManager.MICRO_VIDEO_PATH);
            if (loochaVideoDir.exists()) {
                totalSize += FileUtils.getFolderSize(loochaVideoDir);
            }
            return totalSize;
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            onSizeDelivered(loader, data);
        }

        public void onSizeDelivered(Loader<Integer> loader, Integer size) {
            // The result is delivered only while the loader still holds a presenter.
            if (getPresenter() != null) {
                ((CacheSettingPresenter) getPresenter()).onCacheSizeLoaded(loader, size);
            }
        }
    }

    static class ExportDatabaseLoader extends PresenterDataLoader<Void, IPresenter> {
        /**
         * Written on the background thread in exportDatabases and read in onExportDelivered on the
         * delivery thread, which is why it is volatile.
         */
        private volatile boolean exportFailed = false;

        public ExportDatabaseLoader(Context context, CacheSettingPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void loadInBackground() {
            return exportDatabases();
        }

        public Void exportDatabases() {
            try {
                // The app data directory is found by dropping the last segment of the files
                // directory, e.g. "/data/user/0/pkg/files" gives "/data/user/0/pkg", and
                // "databases" is then appended.
                String fileDir = LoochaApplication.getInstance().getFilesDir().getAbsolutePath();
                int index = fileDir.lastIndexOf(File.separator);
                String dataDir = fileDir.substring(0, index);
                File databaseDir = new File(dataDir + File.separator + "databases");
                if (databaseDir.exists() && databaseDir.isDirectory()) {
                    // If listFiles returns null, the loop throws, and the catch below marks the
                    // export as failed.
                    File[] databases = databaseDir.listFiles();
                    for (File database : databases) {
                        if (database.exists() && database.isFile()) {
                            String name = database.getName();
                            // Only names of the form "db_*.db" are copied. For example,
                            // "db_chat.db" becomes "copy_db_chat.db" in SD_CARD_PATH, while
                            // "db_chat.db-journal" is skipped because it doesn't end in ".db".
                            if (name.startsWith("db_") && name.endsWith(".db")) {
                                FileUtils.copy(database, new File(FileUtils.SD_CARD_PATH, "copy_" + name));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the loop. Files copied before it stay copied, and the
                // export is reported as failed instead of complete.
                exportFailed = true;
                e.printStackTrace();
            }
            // Always returns null, so success or failure is carried only by exportFailed.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            onExportDelivered(loader, data);
        }


        public void onExportDelivered(Loader<Void> loader, Void data) {
            if (getPresenter() != null) {
                // One flag picks the callback, and both callbacks destroy the loader.
                if (exportFailed) {
                    ((CacheSettingPresenter) getPresenter()).onExportFailed(loader);
                } else {
                    ((CacheSettingPresenter) getPresenter()).onExportFinished(loader, data);
                }
            }
        }
    }

    /**
     * First deletes the six folders that CalculateCacheLoader measures, then tells each processor
     * to drop its cached data.
     */
    private static class ClearCacheLoader extends PresenterDataLoader<Integer, IPresenter> {

        public ClearCacheLoader(Context context, CacheSettingPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer loadInBackground() {
            return clearCacheData();
        }

        public Integer clearCacheData() {
            FileUtils.deleteDir(new File(LoochaCookie.photoCacheDir));
            FileUtils.deleteDir(new File(LoochaCookie.photoThumbCacheDir));
            FileUtils.deleteDir(new File(LoochaCookie.cameraPhotoCacheDir));
            FileUtils.deleteDir(new File(LoochaCookie.tmpDir));
            FileUtils.deleteDir(new File(LoochaCookie.getAppCacheDir()));
            FileUtils.deleteDir(new File(MicroVideoManager.MICRO_VIDEO_PATH));

            // Each processor is fetched from ProcessorFactory by class, except the action credit
            // and notice processors, which come from getInstance.
            ProcessorFactory.getProcessor(BlockListProcessor.class).clearCache();
            ProcessorFactory.getProcessor(VisitorPresenter.class).onRefresh();
            ProcessorFactory.getProcessor(FriendProcessor.class).clearCache();
            ProcessorFactory.getProcessor(GroupProcessor.class).clearGroups();
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).clearChatRooms();

            //数据库action credit重置
            ActionCreditProcessor.getInstance().resetRefreshTask();
            NoticeProcessor.getInstance().reset();
            ProcessorFactory.getProcessor(PersonalMessageProcessor.class).clearCache();
            ProcessorFactory.getProcessor(GpChatProcessor.class).clearCache();
            // The constant 0 is only passed on; onCacheClearFinished ignores it.
            return 0;
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            onCacheCleared(loader, data);
        }

        public void onCacheCleared(Loader<Integer> loader, Integer data) {
            // If the presenter is gone, the progress dialog is never dismissed by this path.
            if (getPresenter() != null) {
                ((CacheSettingPresenter) getPresenter()).onCacheClearFinished(loader, data);
            }
        }
    }
}
