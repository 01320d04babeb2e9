/*
 * Drives emoji pack downloads from a list. A tap on a row's download button starts a transfer
 * through DownloadDispatcher, and a per-row EmojiDownloadHolder acts as the callback that updates
 * that row's progress bar and button. Progress is kept in the shared downloadProgress map keyed by
 * URL, and a finished URL is removed from downloadingUrls after its file path is saved through
 * EmojiPanelService. Each callback compares the URL it receives with the holder's current url, so
 * events for any other download are ignored.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.EmojiSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.LongClickSelectAdapter;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiDownloadAdapter extends LongClickSelectAdapter implements View.OnClickListener{

    Context context;
    /**
     * Holds the latest positive progress for each download URL; an entry is removed when its
     * download finishes or fails.
     */
    public HashMap<String, Integer> downloadProgress = new HashMap<>();
    /**
     * URLs of downloads in progress. On completion, the shown code removes a URL while holding a
     * lock on this list.
     */
    public List<String> downloadingUrls = new ArrayList<>();

    /**
     * One listener per row, bound to whichever URL is stored in url. Because views are reused, url
     * decides which callbacks the row still reacts to.
     */
    public class EmojiDownloadHolder extends DefaultDownloadListener<File> {

        public LoadableImageView photoView;
        public TextView titleView;
        public TextView contentView;
        public Button actionButton;
        public ImageView imageView;
        public CircleProgressBar progressBar;


        public String url;

        @Override
        public boolean onLoaded(final String url, final File file) {
            // Matching on url stops a callback for an earlier download from touching a row that
            // now shows another pack.
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().onDownloaded(context, url, file, false);
                if (downloadProgress.containsKey(url)) {
                    downloadProgress.remove(url);
                }
                // Saving the file path and removing the url from downloadingUrls run off the
                // callback thread. Both happen together inside a lock on the shared list.
                ThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (downloadingUrls) {
                            ProcessorFactory.getProcessor(EmojiPanelService.class).saveEmojiFile(url, file.getAbsolutePath());
                            downloadingUrls.remove(url);
                        }
                    }
                });
            }
            // Returns true whether or not the URL matched.
            return true;
        }

        public Object lock = new Object();


        @Override
        public void onError3(String url, Exception e) {
            e.printStackTrace();
            // On failure for this row, the download is dropped from DownloadManager and a toast is
            // chosen. A ConnectException shows the network message. Otherwise the download-error
            // message shows when external storage is mounted, and the insert-SD-card prompt shows
            // when it is not.
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().remove(url);
                if (e instanceof ConnectException) {
                    ToastHelper.showToast(context, R.string.network_error_try_later, Toast.LENGTH_SHORT);
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ToastHelper.showTextToast(context, String.format(context.getString(R.string.download_error_message), ""), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(context, R.string.insert_sd_card, Toast.LENGTH_SHORT);
                    }
                }
                // Puts the row back to its not-downloaded look so the user can tap download again.
                progressBar.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.button_emoji_listing_no_download);
                actionButton.setText(context.getString(R.string.download_cover));
                if (downloadProgress.containsKey(url)) {
                    downloadProgress.remove(url);
                }
            }
        }

        @Override
        public void onProgress(String url, int progress) {

            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().updateProgress(url, progress);
                DownloadManager.getInstance().updateProgressBar(progressBar, progress);
                // A value of zero is not stored, so a download still at 0 has no entry in
                // downloadProgress.
                if (progress > 0) {
                    downloadProgress.put(url, progress);
                }
            }
        }

        @Override
        public void onStart3(String url) {
            // When the download begins, both the stored progress and the bar are reset to 0.
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().updateProgress(url, 0);
                DownloadManager.getInstance().updateProgressBar(progressBar, 0);
            }
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            return this.hashCode() == o.hashCode();
        }
    }

    public EmojiDownloadAdapter(Context context, int itemLayout, Cursor c) {
        super(context, itemLayout);
        this.context = context;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public void onClick(View v) {
        // Reads the holder and the emoji detail that must already be tagged on the download
        // button. A pack already marked downloaded is skipped; otherwise the holder is pointed at
        // the pack's zip URL before the download starts.
        if (v.getId() == R.id.id_download) {
            EmojiDownloadHolder holder = (EmojiDownloadHolder) v.getTag(R.id.id_holder);
            CacheEmojisDetail detail = (CacheEmojisDetail) v.getTag(R.id.cache_element);
            if (!detail.getResDownloaded()) {
                holder.url = detail.zipFileSrc;
                startDownload(context, holder, detail);
            }
        }
    }

    /**
     * Switches the row to its progress state and hands the holder to DownloadDispatcher as the
     * listener. It also submits a background call to EmojiSyncProcessor.deleteEmoji for the pack
     * id, and the three exceptions that call declares are printed, not rethrown.
     */
    public void startDownload(Context context, final EmojiDownloadHolder holder, final CacheEmojisDetail detail) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.INVISIBLE);
        DownloadDispatcher.getInstance().startDownload(holder);

        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorFactory.getProcessor(EmojiSyncProcessor.class).deleteEmoji(detail.id);
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
