/*
 * Plays one video in a VideoView that the view exposes through getExtra, and keeps a seek bar and
 * two time labels in step with it. A task on a two-thread scheduler fires every 25 ms and posts
 * progressUpdater to a Handler created with the presenter, which reads position and duration and
 * updates the view. loadGifts pauses and stops polling, refreshRoom seeks back, plays and restarts
 * polling, and closeRoom resets everything to zero. playSyncFile and showRank resolve an
 * attachment string into the Uri handed to showCover.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoPlayerPresenter extends LiveRoomPresenter implements SeekBar.OnSeekBarChangeListener {
    static final String TAG = VideoPlayerPresenter.class.getSimpleName();
    private Uri videoUri;
    /**
     * Last duration read from the VideoView, in milliseconds; used to turn seek bar progress into
     * a position.
     */
    int duration;

    /**
     * Position saved by loadGifts and restored by refreshRoom; 0 means there is nothing to
     * restore.
     */
    int pausedPosition = 0 ;
    @Override
    public void initUIData() {
        super.initUIData();
        getView().getSeekBar().setOnSeekBarChangeListener(this);
        // Hides loading at once when the intent's "userId" is the logged-in user's id.
        if(getContext().getIntent()!= null && TextUtils.equals(getContext().getIntent().getStringExtra("userId"), LoochaCookie.getLoochaUserId()) && LoochaCookie.isLoggedIn()){
            getView().hideLoading();
        }
    }

    @Override
    public void loadGifts() {
        if (getView().getExtra() != null){
            // The position is captured before pausing so that refreshRoom can seek back to it.
            pausedPosition = ((VideoView)getView().getExtra()).getCurrentPosition();
            ((VideoView)getView().getExtra()).pause();
        }
        tryStartStreaming();
    }

    @Override
    public void refreshRoom() {
        if (getView().getExtra()!=null){
            // Seeks only when a position was saved and playback is not already there.
            if(pausedPosition>0 && ((VideoView)getView().getExtra()).getCurrentPosition() != pausedPosition){
                ((VideoView)getView().getExtra()).seekTo(pausedPosition);
            }
            ((VideoView)getView().getExtra()).start();
        }
        loadRoomInfo();
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from progressUpdater arrive with fromUser false, so they do not seek
        // and cause no feedback loop.
        if(fromUser){
            if(progress == 100 ){
                getView().showStatus(DateUtil.formatHhMmSs(duration));
            }
            // Example: duration 120000 ms, max 100, progress 25 gives a seek to 30000 ms.
            seekTo2(duration* progress/seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void seekTo2(int pos){
        if (getView().getExtra() != null)
            ((VideoView)getView().getExtra()).seekTo(pos);
    }

    @Override
    public void closeRoom() {
        // Stops polling, then resets the bar, the time label, the playback position and the saved
        // pause position.
        tryStartStreaming();
        getView().getSeekBar().setProgress(0);
        getView().showStatus(DateUtil.formatHhMmSs(0L));
        seekTo2(0);
        pausedPosition = 0;
    }

    /**
     * Made when the presenter is built and tied to that thread's Looper, so progressUpdater runs
     * there rather than on a scheduler thread.
     */
    Handler handler6 = new Handler();

    // Runs on the scheduler thread and hands the UI update to the main thread
    private Runnable progressTask = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            // Touches no views itself; only posts the update.
            handler6.post(progressUpdater);
        }
    };

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            VideoView videoView = ((VideoView) getView().getExtra());
            if (videoView != null && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                if(lastPosition != currentPosition || currentPosition == 0) {
                    lastPosition = currentPosition;
                }
                // Duration is re-read on every tick, because it can change.
                duration = videoView.getDuration();
                getView().showPlayUrl(DateUtil.formatHhMmSs(duration));
                getView().hideLoading();
                if (duration != 0) {
                    // Example: position 30000 with duration 120000 gives progress 25; a zero
                    // duration skips the bar to avoid dividing by zero.
                    int progress = (int) (currentPosition * 100 * 1.0f / duration);
                    getView().getSeekBar().setProgress(progress);
                }
                // Clamped so the displayed time never passes the duration.
                if(currentPosition>duration){
                    currentPosition = duration;
                }
                getView().showStatus(DateUtil.formatHhMmSs(currentPosition));
            }
        }
    };

    private ScheduledFuture progressFuture;
    private ScheduledExecutorService scheduler;
    int lastPosition;

    /**
     * Cancels the current polling task, interrupting it if needed, and clears the reference, so a
     * repeated call does nothing and at most one periodic task exists.
     */
    private void tryStartStreaming() {
        if (progressFuture != null) {
            progressFuture.cancel(true);
            progressFuture = null;
        }
    }


    private void loadRoomInfo() {
        // Created lazily and reused; onDestroy shuts it down and clears it, so a later call builds
        // a new one.
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(2);
        tryStartStreaming();
        // Starts at once and repeats every 25 ms until cancelled.
        progressFuture = scheduler.scheduleAtFixedRate(progressTask, 0, 25, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused and resumes only through refreshRoom.
        tryStartStreaming();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tryStartStreaming();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void playSyncFile(String attachment) {
        // Example: "abc" becomes "abc.mp4" before being resolved.
        attachment += ".mp4";
        resolveUri(Uri.parse(attachment));
        getView().showCover(videoUri);
    }

    private void resolveUri(Uri uri) {
        // Kept so that showRank can resolve the same source again.
        sourceUri = uri;
        // 解析地址
        if (uri.toString().startsWith("content://") || uri.toString().startsWith("http://")) {
            videoUri = uri;
        } else if (uri.toString().startsWith("file://") || uri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
            String uristring = uri.toString();
            uristring = uri.toString().startsWith(FileUtils.SD_CARD_PATH) ? "file://" + uristring : uristring;
            videoUri = Uri.parse(Uri.decode(uristring));
        } else {
            videoUri = Uri.parse(FileUtils.getDownloadUrl(uri.toString()));
        }
    }

    private Uri sourceUri = null;

    @Override
    public void showRank() {
        if (sourceUri != null) {
            // Direct and local sources are simply resolved again; for any other source, the
            // DownloadManager file for that string is deleted first, when one exists.
            if (sourceUri.toString().startsWith("content://")
                    || sourceUri.toString().startsWith("http://")
                    || sourceUri.toString().startsWith("file://")
                    || sourceUri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
                resolveUri(sourceUri);
                getView().showCover(videoUri);
            } else {
                String uristring = sourceUri.toString();
                File file = DownloadManager.getInstance().getFile(uristring);
                if (file != null)
                    file.delete();
                resolveUri(sourceUri);
                getView().showCover(videoUri);
            }
        }
    }
}
