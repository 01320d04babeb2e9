/*
 * Shows one emoji pack's details and downloads it. initUIData first shows any detail passed in the
 * launching intent. It then reloads the detail by id through EmojiDetailLoader, whose result comes
 * back to onDetailLoaded. It also registers an EmojiDownloadCallback with the shared
 * DownloadDispatcher. A download click whose tag is false starts the download through that
 * callback, which tracks progress, stores the finished file and turns the buy button back on after
 * success or failure; onBackPressed unregisters the callback.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewClickPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiDetailView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.CacheEmojiProcessor;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.EmojiSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

/**
 * <p>Summary:表情详情</p>
 * <p>Detail: 表情详情</p>
 */
public class EmojisDetailPresenter extends BasePresenter2<EmojiDetailView> implements ViewClickPresenter<EmojiDetailView> {

    /**
     * Current pack detail. It starts as the one from the intent and is replaced by the loaded one
     * when the query succeeds. It stays null when only an id was passed and the query fails.
     */
    CacheEmojisDetail emojiDetail = null;
    /**
     * Pack id to query. It comes from the intent's "id" extra, but the id of a passed detail
     * overrides it.
     */
    private String emojiId;
    /**
     * Created in initUIData. startDownload dispatches this same listener, and onBackPressed is the
     * one that unregisters it.
     */
    private EmojiDownloadCallback downloadCallback;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            emojiDetail = (CacheEmojisDetail) intent.getSerializableExtra("cache_element");
            emojiId = intent.getStringExtra("id");
            // A passed detail wins over the plain id extra, so the query matches the detail
            // already on screen.
            if (emojiDetail != null) {
                emojiId = emojiDetail.id;
            }
        }
        // The cached detail is shown at once; a successful query below replaces it later.
        if (emojiDetail != null) {
            getView().showEmojiDetail(emojiDetail);
        }
        // Without an id nothing is queried, and only the intent's detail, if any, stays on screen.
        if (emojiId != null) {
            loadDetail();
        }
        // The callback is built after emojiDetail is read from the intent, because its url field
        // is captured at construction. A detail loaded later by the query does not change that
        // url.
        downloadCallback = new EmojiDownloadCallback();
        DownloadDispatcher.getInstance().addObserver(downloadCallback);
    }

    private void loadDetail() {
        Bundle bundle = new Bundle();
        bundle.putString("id", emojiId);
        // The id travels in the loader's bundle because EmojiDetailLoader is static and reads it
        // back through getBundleArgs.
        initLoader(R.id.id_query, bundle, new EmojiDetailLoader(getContext(), this));
    }

    /**
     * Fetches the detail for the bundled id through CacheEmojiProcessor and hands the wrapped
     * result back to the presenter.
     */
    static class EmojiDetailLoader extends HTTPDataLoader<CacheEmojisDetail, IPresenter> {

        public EmojiDetailLoader(Context context, EmojisDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public CacheEmojisDetail doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchDetail();
        }

        public CacheEmojisDetail fetchDetail() throws ConnectException, HttpException, HttpRequestStatusException {
            String id = getBundleArgs().getString("id");
            return ProcessorFactory.getProcessor(CacheEmojiProcessor.class).getEmojiDetail(id);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<CacheEmojisDetail>> loader, EntityWrapper<CacheEmojisDetail> o) {
            super.onLoadFinished(loader, o);
            ((EmojisDetailPresenter) getPresenter()).onDetailLoaded(loader, o);
        }
    }

    void onDetailLoaded(Loader<EntityWrapper<CacheEmojisDetail>> loader, EntityWrapper<CacheEmojisDetail> data) {
        // Only a "0" status with a non-null entity replaces the detail. On any other result the
        // screen keeps what it already shows.
        if (TextUtils.equals(data.getStatusCode(), "0") && data.getEntity() != null) {
            emojiDetail = data.getEntity();
            getView().showEmojiDetail(emojiDetail);
        }
        // The loader is released whatever the outcome.
        destroyLoader(loader.getId());
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.id_download:
                StatisticsAgentUtil.onEvent(getContext(), "E_11_2_1");
                // The view's tag holds a Boolean download flag. A true tag means the click only
                // records the statistics event.
                boolean isdown = (boolean) view.getTag();
                if (!isdown) {
                    startDownload();
                }
                break;
            default:
                break;
        }
    }

    public void startDownload() {
        // The buy button stays disabled until the callback's onLoaded or onError3 turns it back
        // on.
        getView().setBuyEnabled(false);
        DownloadDispatcher.getInstance().startDownload(downloadCallback);
    }

    @Override
    public boolean onBackPressed() {
        // The contains check means the callback is removed only while it is still registered.
        if (downloadCallback != null && DownloadDispatcher.getInstance().getObservers().contains(downloadCallback)) {
            DownloadDispatcher.getInstance().removeObserver(downloadCallback);
        }
        return super.onBackPressed();
    }

    class EmojiDownloadCallback extends DefaultDownloadListener<File> {
        /**
         * Read once, when initUIData builds the callback. It holds the zip address of the intent's
         * detail, or null when the screen was opened with an id only.
         */
        public String url = emojiDetail != null ? emojiDetail.zipFileSrc : null;

        public EmojiDownloadCallback() {
        }

        @Override
        public boolean onLoaded(final String fileUrl, final File file) {
            // Registers the finished file with DownloadManager on the calling thread. The storage
            // work is then handed to the thread pool as two separate tasks.
            DownloadManager.getInstance().onDownloaded(EmojisDetailPresenter.this.getContext(), fileUrl, file, false);
            ThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(EmojiPanelService.class).saveDownloadedEmoji(fileUrl, file.getAbsolutePath());
                }
            });
            ThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads emojiDetail when the task runs, not when the download finished.
                        // Connection and HTTP failures are only printed, so the UI below still
                        // treats the download as done.
                        ProcessorFactory.getProcessor(EmojiSyncProcessor.class).deleteEmoji(emojiDetail.id);
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Turns the buy button back on after startDownload disabled it.
            getView().setEmojiLoading(true);
            getView().setBuyEnabled(true);
            return true;
        }

        @Override
        public void onError3(String url, Exception e) {
            DownloadManager.getInstance().remove(url);
            // Chooses one toast. Connection failures and null pointers count as network errors.
            // Otherwise, mounted external storage gets a plain download-error message, and
            // unmounted storage gets a request to insert an SD card.
            if ((e instanceof ConnectException) || (e instanceof NullPointerException)) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } else if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                ToastHelper.showTextToast(getContext(), String.format(getContext().getString(R.string.download_error_message), ""), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(getContext(), R.string.insert_sd_card, Toast.LENGTH_SHORT);
            }
            // Whatever the toast, loading is cleared and the buy button re-enabled so the user can
            // try again.
            getView().setEmojiLoading(false);
            getView().setBuyEnabled(true);
        }

        @Override
        public void onStart3(String url) {
            DownloadManager.getInstance().updateProgress(url, 0);
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on hashCode alone, and o must not be null.
            return hashCode() == o.hashCode();
        }

        @Override
        public String getUrl() {
            // Returns the address captured at construction, not the address of the current
            // emojiDetail.
            return url;
        }

        @Override
        public void onProgress(String url, int progress) {
            // One progress value drives both the shared download record and the count shown in the
            // view.
            DownloadManager.getInstance().updateProgress(url, progress);
            getView().setEmojiCount(progress);
        }
    }
}
