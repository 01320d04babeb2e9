/*
 * Connects one audio item view to the shared MusicService. bindFile copies the item, appends a
 * per-presenter prefix to its file_id and draws the view from the service's current state. The
 * presenter listens for service state changes from initUIData until onDestroy. While its item
 * plays or prepares, a one-thread scheduler posts a progress update to the handler once a second.
 * togglePlayback either pauses or resumes the current item, or stops the service and plays the
 * bound item after a short delay.
 */
package com.teltano.mvp.presenter.content;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.mvp.presenter.AudioPlayerPresenter;
import com.teltano.mvp.view.IAudioPlayerView;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MusicPlayerPresenter extends BasePresenter<Context, IAudioPlayerView> implements MusicService.MusicStateChangeListener, AudioPlayerPresenter<Context, IAudioPlayerView> {
    final static String TAG = MusicPlayerPresenter.class.getSimpleName();
    SyncFile currentFile;
    /**
     * A random UUID unless setFileIdPrefix replaces it; appended to each bound file_id, so copies
     * bound in two presenters get different ids unless they share a prefix.
     */
    private String fileIdPrefix;
    MusicService musicService;
    /**
     * Cleared on each toggle and set again 100 ms later, so taps inside that window are ignored.
     */
    boolean toggleEnabled = true;

    private ScheduledExecutorService executor;
    private ScheduledFuture progressTask;
    /**
     * Last state seen for this presenter's own item; onStart restarts the progress timer when it
     * is PLAY or PREPARE.
     */
    private MusicService.State playState;

    public MusicPlayerPresenter() {
        musicService = MusicService.getInstance();
        ticker = new ProgressTicker();
        fileIdPrefix = UUID.randomUUID().toString();
    }

    @Override
    public void initUIData() {
        super.initUIData();
        musicService.addStateListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playState == MusicService.State.PLAY || playState == MusicService.State.PREPARE) {
            startProgressTimer();
        }
    }

    @Override
    public void setFileIdPrefix(String prefix) {
        this.fileIdPrefix = prefix;
    }

    @Override
    public void bindFile(String messageId, SyncFile file) {
        // Reset first so a reused view does not keep the previous item's state; a null file blanks
        // the name and duration and stops the timer.
        playState = null;
        if (file == null) {
            currentFile = null;
            stopProgressTimer();
            getView().setAudioName("");
            getView().setDuration(0);
        } else {
            // Working on a copy leaves the caller's SyncFile unchanged while messageId and file_id
            // are rewritten; a file_id of "f1" with prefix "p" becomes "f1p".
            currentFile = file.copy();
            if (messageId != null) {
                currentFile.messageId = messageId;
            }
            currentFile.file_id = currentFile.file_id+fileIdPrefix;
            // Only a current item that is playing or preparing shows as playing; a paused current
            // item shows stopped but still gets its progress set just below.
            if (musicService.isCurrent(currentFile) && (musicService.getState() == MusicService.State.PLAY || musicService.getState() == MusicService.State.PREPARE)) {
                playState = musicService.getState();
                getView().showPlaying();
                getView().setProgressText(musicService.getPositionText());
                startProgressTimer();
            } else {
                getView().showStopped();
                stopProgressTimer();
            }

            if (musicService.isCurrent(currentFile)) {
                getView().setCurrentAudioPlayProgress(musicService.getProgress());
            } else {
                getView().setCurrentAudioPlayProgress(0);
            }

            getView().setAudioName(currentFile.name);
            // Duration is set only when meta_data parses into a FileMetaData; otherwise the view
            // keeps whatever duration it showed before.
            FileMetaData metadata = JsonUtil.getObject(currentFile.meta_data, FileMetaData.class);
            if (metadata != null) {
                getView().setDuration(metadata.duration);
            }
        }
    }

    @Override
    public void togglePlayback() {
        if (toggleEnabled) {
            toggleEnabled = false;
            // If the service is not stopped and holds this item, play and pause are toggled in
            // place; otherwise the service is stopped and told 50 ms later to play this item.
            if (musicService.getState() != MusicService.State.STOP && musicService.isCurrent(currentFile)) {
                musicService.togglePlayPause();
            } else {
                musicService.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Type "4" is played with mixWithOthers false; any other type, or a null
                        // file, passes true.
                        boolean mixWithOthers = currentFile == null || !TextUtils.equals(currentFile.type, String.valueOf(4));
                        musicService.play(currentFile, mixWithOthers);
                    }
                }, 50);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleEnabled = true;
                }
            }, 100);
        }
    }

    @Override
    public void seekTo(int progress) {
        if (musicService.isCurrent(currentFile)) {
            musicService.seekToPercent(progress);
        }
    }

    @Override
    public void stopPlayback() {
        musicService.stop();
    }

    @Override
    public void onStop() {
        if (currentFile != null) {
            // Only items of type "6" are stopped when the presenter stops, and only if the service
            // holds them; other items keep playing.
            if (String.valueOf(6).equals(currentFile.type)) {
                if (musicService.isCurrent(currentFile)) {
                    musicService.stop();
                }
            }
        }
        stopProgressTimer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // The executor is shut down and cleared, so a later startProgressTimer would create a
            // new one.
            executor.shutdown();
        }
        musicService.removeStateListener(this);
        executor = null;
        super.onDestroy();
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        // A null file, or one whose syncFile does not equal the bound prefixed copy, marks this
        // item stopped; in that branch the view is touched only if one is attached.
        if (file == null || !file.syncFile.equals(currentFile)) {
            playState = MusicService.State.STOP;
            if (getView() != null) {
                getView().showStopped();
                stopProgressTimer();
                getView().setCurrentAudioPlayProgress(0);
            }
        } else {
            playState = state;
            if (state == MusicService.State.PLAY) {
                getView().showPlaying();
                startProgressTimer();
            } else if (state == MusicService.State.PREPARE) {
                getView().showLoading();
                startProgressTimer();
            } else if (state == MusicService.State.PAUSE || state == MusicService.State.STOP) {
                getView().showStopped();
                stopProgressTimer();
                // PAUSE leaves the progress bar where it is; only STOP resets it to zero.
                if (state == MusicService.State.STOP) {
                    getView().setCurrentAudioPlayProgress(0);
                }
            }
        }
    }

    private class ProgressTicker implements Runnable {
        public void run() {
            // Runs on the scheduler thread and only posts progressUpdater, so the view is updated
            // on the handler's thread.
            handler.post(progressUpdater);

        }
    }

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            getView().setCurrentAudioPlayProgress(musicService.getProgress());
            getView().setProgressText(musicService.getPositionText());
        }
    };

    private ProgressTicker ticker;

    /**
     * Synchronized and guarded by progressTask, so repeated starts keep a single one-second task
     * whose first tick runs at once.
     */
    private synchronized void startProgressTimer() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        if (progressTask == null) {
            progressTask = executor.scheduleAtFixedRate(ticker, 0, 1000,
                    TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void stopProgressTimer() {
        if (progressTask != null) {
            // cancel(true) may interrupt a tick in progress; clearing the field lets the next
            // start schedule a new task.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    Handler handler = new Handler();
}
