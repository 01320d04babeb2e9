/*
 * Plays a video in a VideoView and keeps a seek bar and the position and duration texts in step
 * with it. While playing, a scheduled executor fires progressCheckTask every 25 ms on a pool
 * thread, and that task only posts progressUpdateTask to handler2, so the view is read and updated
 * on the handler's thread. resumePlayback starts this polling; pausePlayback, stopPlayback,
 * onPause and onDestroy cancel it, and onDestroy also shuts the executor down. playSyncVideo and
 * clearDownloadedCache pass the source through resolveUri, which keeps the raw URI in sourceUri
 * and sets resolvedUri for the view.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.http.download.FileDownloader;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LivePlayerPresenter extends CampusLiveOnPresenter implements SeekBar.OnSeekBarChangeListener {

    static final String TAG = LivePlayerPresenter.class.getSimpleName();
    /**
     * A Handler built without a Looper argument is bound to the thread that creates the presenter,
     * so posted view updates run there and not on executor threads.
     */
    Handler handler2 = new Handler();
    /**
     * Playback position in ms captured on pause; 0 means resume does not seek.
     */
    int savedPosition = 0;
    private ScheduledExecutorService progressExecutor;
    private ScheduledFuture progressTask;
    /**
     * lastPosition is compared across ticks to spot a stalled position; duration is cached so
     * onProgressChanged can map bar values to ms.
     */
    int lastPosition, duration;
    private Runnable progressCheckTask = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            // count belongs to this one runnable and only numbers the log lines.
            LogUtil.log(TAG, "run timer task: " + count++);
            handler2.post(progressUpdateTask);
        }
    };

    Runnable progressUpdateTask = new Runnable() {
        @Override
        public void run() {
            VideoView video = (VideoView) getView().getVideoView();
            if (video != null && video.isPlaying()) {
                int position = video.getCurrentPosition();
                // A non-zero position unchanged since the last tick means playback is not
                // advancing; this is only logged, and lastPosition keeps its value.
                if (lastPosition == position && position != 0) {
                    LogUtil.log(TAG, "video buffering..");
                } else {
                    lastPosition = position;
                }
                duration = video.getDuration();
                getView().setDurationText(DateUtil.formatHhMmSs(duration));
                // The loading indicator is hidden once the video reports it is playing.
                getView().setLoadingVisible(false);
                int progress = 0;
                // A zero duration (not yet known) skips the bar update and avoids dividing by
                // zero.
                if (duration != 0) {
                    // Progress is a 0–100 percentage, e.g. position 30000 and duration 120000 give
                    // 100 * 30000 / 120000 = 25.
                    progress = (int) (100 * position * 1.0f / duration);
                    LogUtil.log(TAG, "position: " + position + " duration: " + duration + " progress: %" + progress);
                    getView().getSeekBar().setProgress(progress);
                }
                // The shown position is clamped so it never exceeds the duration.
                int newPosition = position > duration ? duration : position;
                getView().setPositionText(DateUtil.formatHhMmSs(newPosition));
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        getView().getSeekBar().setOnSeekBarChangeListener(this);
        // Owner options appear only when the intent's "userId" equals the logged-in user's id and
        // a user is logged in.
        if(getContext().getIntent()!=null
                &&TextUtils.equals(getContext().getIntent().getStringExtra("userId"), LoochaCookie.getLoochaUserId())
                &&LoochaCookie.isLoggedIn()){
            getView().showOwnerOptions();
        }
    }

    @Override
    public void pausePlayback() {
        if (getView().getVideoView() != null) {
            // The position is read before pausing so resumePlayback can restore it.
            savedPosition = ((VideoView) getView().getVideoView()).getCurrentPosition();
            ((VideoView) getView().getVideoView()).pause();
        }
        refreshOnNetworkResume();
    }

    @Override
    public void resumePlayback() {
        if (getView().getVideoView() != null) {
            // A seek happens only when a position was saved and the player is not already there.
            if (savedPosition > 0) {
                if (((VideoView) getView().getVideoView()).getCurrentPosition() != savedPosition) {
                    ((VideoView) getView().getVideoView()).seekTo(savedPosition);
                }
            }
            ((VideoView) getView().getVideoView()).start();
        }
        // Polling restarts after playback starts.
        reloadRoomInfo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // At 100 the full duration is shown directly instead of waiting for the next tick.
            if (progress == 100) {
                getView().setPositionText(DateUtil.formatHhMmSs(duration));
            }
            // Only user drags seek, so the poll's own setProgress calls (fromUser false) do not
            // cause seeks; e.g. duration 120000, progress 50, max 100 gives 60000 ms.
            seekTo3(duration * progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void seekTo3(int position) {
        if (getView().getVideoView() != null) {
            ((VideoView) getView().getVideoView()).seekTo(position);
        }
    }

    @Override
    public void stopPlayback() {
        // Stopping cancels polling, resets the bar and text to zero, seeks to the start and clears
        // savedPosition so the next resume does not seek.
        refreshOnNetworkResume();
        getView().getSeekBar().setProgress(0);
        getView().setPositionText(DateUtil.formatHhMmSs(0));
        seekTo3(0);
        savedPosition = 0;
    }

    // stops the periodic progress check
    private void refreshOnNetworkResume() {
        LogUtil.log(TAG, "stopProgressCheckTask");
        if (progressTask != null) {
            // cancel(true) may interrupt a running tick; nulling the field makes later calls do
            // nothing.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    // starts the periodic progress check
    private void reloadRoomInfo() {
        LogUtil.log(TAG, "startProgressCheckTask");
        // The executor is created lazily and reused across resumes.
        if (progressExecutor == null) {
            progressExecutor = Executors.newScheduledThreadPool(2);
        }
        // Any existing task is cancelled first so repeated resumes never stack timers.
        refreshOnNetworkResume();
        progressTask = progressExecutor.scheduleAtFixedRate(progressCheckTask, 0, 25, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshOnNetworkResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshOnNetworkResume();
        if (progressExecutor != null) {
            // After shutdownNow the field is nulled so a later reloadRoomInfo builds a new
            // executor.
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
    }

    @Override
    public void playSyncVideo(String remoteURI) {
        // ".mp4" is appended to the given URI before it is resolved.
        remoteURI += ".mp4";
        resolveUri(Uri.parse(remoteURI));
        getView().setVideoUri(resolvedUri);
    }


    private Uri resolvedUri;
    private FileDownloader downloader = null;
    private Uri sourceUri = null;

    private void resolveUri(Uri rawUri) {
        sourceUri = rawUri;
        if (rawUri.toString().startsWith("content://") || rawUri.toString().startsWith("http://")) {
            resolvedUri = rawUri;
        } else if (rawUri.toString().startsWith("file://") || rawUri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
            String strNoEmoji = rawUri.toString();
            String filePath = rawUri.toString().startsWith(FileUtils.SD_CARD_PATH) ? "file://" + strNoEmoji : strNoEmoji;
            resolvedUri = Uri.parse(Uri.decode(filePath));
        } else {
            String uri = rawUri.toString();
            // Any other URI is looked up in DownloadManager; an existing file is played locally,
            // otherwise the URI comes from FileDownloader.getLocalUri.
            File file = DownloadManager.getInstance().getFile(uri);
            if (file != null) {
                resolvedUri = Uri.fromFile(file);
            } else {
                if (downloader == null) {
                    downloader = new FileDownloader();
                }
                resolvedUri = downloader.getLocalUri(uri);
            }
        }
    }

    @Override
    public void clearDownloadedCache() {
        // Nothing happens until playSyncVideo has set a source.
        if (sourceUri != null) {
            // For these sources nothing is deleted; the URI is resolved again and handed to the
            // view.
            if (sourceUri.toString().startsWith("content://") || sourceUri.toString().startsWith("http://")
                    || sourceUri.toString().startsWith("file://") || sourceUri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
                resolveUri(sourceUri);
                getView().setVideoUri(resolvedUri);
            } else {
                String uri = sourceUri.toString();
                File file = DownloadManager.getInstance().getFile(uri);
                if (file != null) {
                    // The downloaded file is removed before resolveUri runs, so its new lookup
                    // happens after the deletion.
                    file.delete();
                }
                resolveUri(sourceUri);
                getView().setVideoUri(resolvedUri);
            }
        }
    }
}
