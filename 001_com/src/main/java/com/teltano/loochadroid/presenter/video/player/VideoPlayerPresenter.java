/*
 * Drives a VideoView player screen. It resolves a source URI from the launching Intent (sync file,
 * url extra or data) or from saved state, then registers itself as the VideoView's prepared,
 * completion and error listener and as the seek bars' listener. A lazily created two-thread
 * scheduler runs two periodic tasks that feed the view through the Handler: a 25 ms progress poll
 * that posts progressRunnable, and a 1 s traffic sampler that posts rateRunnable. onPrepared
 * records the duration and restores a saved position, and onError walks fallback URIs before
 * giving up. onPause stores the position under videoPath, and onDestroy shuts the scheduler down.
 */
package com.teltano.loochadroid.presenter.video.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.http.download.FileDownloader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.AppVersion;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.presenter.video.VideoPresenter;
import com.teltano.loochadroid.presenter.view.VideoPlayerView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoPlayerPresenter extends BasePresenter2<VideoPlayerView> implements
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener,
    VideoPresenter<VideoPlayerView> {
  static final String TAG = VideoPlayerPresenter.class.getSimpleName();
  /**
   * Created lazily in resolveVideoUri when no cached file exists for a URL; onError's sync-file
   * fallback runs only while this is non-null and clears it first, so that fallback is taken once
   * per downloader.
   */
  private FileDownloader downloader = null;
  /**
   * The URI actually given to the VideoView after resolveVideoUri; it can differ from the incoming
   * URI when a cached file or downloader URI is substituted.
   */
  private Uri videoUri;
  private String title;
  private SyncFile syncFile;
  private FileMetaData metaData;
  private AudioManager audioManager;
  /**
   * Path of the incoming URI, used as the key for saving and restoring the playback position;
   * while null, onPause saves nothing.
   */
  String videoPath;
  /**
   * Milliseconds; set in onPrepared, replaced by a positive metadata duration, and zero before
   * that, which progressRunnable checks before dividing.
   */
  long duration;
  /**
   * Scale shared by both seek bars, which run 0..100.
   */
  static int maxProgress = 100;
  Handler handler = new Handler();

  /**
   * True only after onPrepared; until then play() just re-sets the URI, and onError clears it
   * before each retry.
   */
  private boolean prepared = false;
  /**
   * Millisecond position that play() seeks to; pause and drags set it, onPrepared replaces it with
   * the saved position, and completion or a final error reset it to 0.
   */
  private int seekPosition = 0;
  /**
   * Both are in kilobytes; the scheduler thread writes them and rateRunnable reads downloadRate on
   * the Handler.
   */
  private long downloadRate = 0L;
  private long lastRxBytes = 0L;
  /**
   * Limits onError's generic retry with the intent URI to one attempt.
   */
  boolean retried = false;

  /**
   * Runs on the Handler every 25 ms while the progress task is active, and treats an unchanged
   * position between ticks as a stall.
   */
  Runnable progressRunnable = new Runnable() {
    public void run() {
      VideoPlayerView view = VideoPlayerPresenter.this.getView();
      VideoView videoView = view.getVideoView();
      int position;
      // The buffer bar is refreshed even when not playing, before the early return.
      view.setSeekbarSecondaryProgress(videoView.getBufferPercentage());
      if (!videoView.isPlaying()) {
        return;
      }
      position = videoView.getCurrentPosition();
      // A zero position is excluded, so waiting at the very start does not count as buffering.
      if (lastPosition == position && position != 0) {
        LogUtil.log(TAG, new Object[] {"video buffering.."});
        view.showBuffering(true);
        // The null check keeps repeated stall ticks from scheduling a second rate sampler.
        if (downloadTask == null) {
          startDownloadRateTask();
        }
      } else {
        view.showBuffering(false);
        stopDownloadRateTask();
      }
      lastPosition = position;
      if (duration != 0) {
        // Example: position 30000 ms of a 120000 ms video gives 100*30000/120000 = 25.
        int progress = (int) (maxProgress * position / duration);
        LogUtil.log(TAG, new Object[] {"position: " + position + " duration: " + duration
            + " progress: %" + progress});
        view.setVideoProgress(progress);
      }
      view.setVideoProgressTime(DateUtil.formatHhMmSs(position));
    }
  };

  /**
   * Position seen on the previous progress tick, compared against to detect stalls.
   */
  int lastPosition;
  /**
   * Runs on a scheduler thread and only posts progressRunnable, so all view work happens on the
   * Handler's thread.
   */
  private Runnable progressPoster = new Runnable() {
    int tick = 0;

    @Override
    public void run() {
      VideoPlayerPresenter.this.handler.post(progressRunnable);
    }

  };
  /**
   * Handles for the two periodic tasks; the stop methods cancel them and set them to null, which
   * startDownloadRateTask's callers test.
   */
  private ScheduledFuture progressTask;
  private ScheduledFuture downloadTask;
  /**
   * Created by whichever start method runs first, with two threads for the two tasks.
   */
  private ScheduledExecutorService scheduler;

  /**
   * Each second computes the kilobytes received since the previous sample, e.g. 5000 then 5300
   * gives 300.
   */
  Runnable downloadRunnable = new Runnable() {
    public void run() {
      // The first tick after startDownloadRateTask only takes a baseline and shows a random value
      // below 1024; if readRxKilobytes keeps returning 0, every tick takes this branch.
      if (lastRxBytes == 0) {
        lastRxBytes = readRxKilobytes();
        downloadRate = new Random().nextInt(1024);
      } else {
        downloadRate = readRxKilobytes() - lastRxBytes;
      }
      // The baseline is read again after the delta, so the next tick measures from here.
      lastRxBytes = readRxKilobytes();
      handler.post(rateRunnable);
    }
  };
  /**
   * Posted to the Handler so the formatted rate reaches the view on that thread.
   */
  Runnable rateRunnable = new Runnable() {

    @Override
    public void run() {
      getView().setRate(formatSize(downloadRate));
    }
  };

  @Override
  public void initUIData() {
    super.initUIData();
    Intent intent = getContext().getIntent();
    if (!consumeIntent(intent)) {
      loadIntent(intent);
    }
  }

  protected boolean consumeIntent(Intent intent) {
    return false;
  }

  /**
   * The view gets the "title" extra before resolveIntentUri runs, so a sync-file name that
   * resolveIntentUri puts in an empty title is stored but not shown here.
   */
  public void loadIntent(Intent intent) {
    if (intent != null) {
      this.title = intent.getStringExtra("title");
      getView().setTitleText(title);
      prepareSource(resolveIntentUri());
    }
  }

  @Override
  public void setVideoPath(String videoPath) {
    prepareSource(Uri.parse(videoPath));
  }

  /**
   * Reads the activity's current intent, not a passed one. Precedence is the sync_file extra, then
   * intent_url, then the intent data. For a sync file, its JSON meta_data becomes metaData; parse
   * failures are only printed, leaving metaData unchanged. local_uri is preferred when FileUtils
   * reports it local.
   */
  private Uri resolveIntentUri() {
    Intent intent = getContext().getIntent();
    Uri uri = null;
    if (intent.hasExtra("sync_file")) {
      this.syncFile = (SyncFile) intent
          .getSerializableExtra("sync_file");
      if (syncFile != null) {
        try {
          this.metaData = JsonUtil.getObject(this.syncFile.meta_data,
              FileMetaData.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (TextUtils.isEmpty(this.title)) {
          this.title = this.syncFile.name;
        }
        uri = FileUtils.isLocalFile(syncFile.local_uri) ? Uri
            .parse(syncFile.local_uri) : Uri.parse(syncFile.uri);
      }

    } else if (intent.hasExtra("intent_url")) {
      uri = Uri.parse(intent.getStringExtra("intent_url"));
    } else {
      uri = intent.getData();
    }
    return uri;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.title != null) {
      outState.putString("title", title);
    }
    if (this.syncFile != null) {
      outState.putSerializable("sync_file", syncFile);
    }
    outState.putParcelable("video_uri", this.videoUri);

  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    this.title = state.getString("title");
    this.syncFile = (SyncFile) state.getSerializable("sync_file");
    if (syncFile != null) {
      try {
        this.metaData = JsonUtil.getObject(this.syncFile.meta_data,
            FileMetaData.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (TextUtils.isEmpty(this.title)) {
        this.title = this.syncFile.name;
      }
      this.videoUri = FileUtils.isLocalFile(syncFile.local_uri) ? Uri
          .parse(syncFile.local_uri) : Uri.parse(syncFile.uri);
    } else {
      Uri videoUri = state.getParcelable("video_uri");
      this.videoUri = videoUri;
      if (this.videoUri != null) {
        prepareSource(this.videoUri);
      }
    }
    getView().setTitleText(title);
  }

  private Uri buildUrl(String url) {
    if (!url.toLowerCase().startsWith("http://")) {
      StringBuilder builder = new StringBuilder().append(LoochaCookie.getImServerHost());
      if (url.charAt(0) != '/') {
        url = "" + url;
      }
      url = builder.append(url).toString();
    }
    return Uri.parse(url);
  }

  /**
   * A null URI is ignored. videoPath comes from the incoming URI, but the scheme test uses the
   * resolved one: http sources show buffering and start the rate sampler, and other schemes hide
   * buffering.
   */
  private void prepareSource(Uri uri) {
    if (uri != null) {
      this.videoPath = uri.getPath();
      this.resolveVideoUri(uri);
      String scheme = this.videoUri.getScheme();
      if ("http".equalsIgnoreCase(scheme) || "".equalsIgnoreCase(scheme)) {
        getView().showBuffering(true);
        startDownloadRateTask();
      } else {
        getView().showBuffering(false);
      }
      // audioManager must be assigned before syncVolumeBar below, which reads it.
      audioManager = (AudioManager) getContext().getApplicationContext()
          .getSystemService(Context.AUDIO_SERVICE);

      VideoView videoView = getView().getVideoView();
      videoView.requestFocus();
      videoView.setOnErrorListener(this);
      videoView.setOnCompletionListener(this);
      videoView.setOnPreparedListener(this);
      // Setting the URI starts asynchronous preparation, which ends in onPrepared or onError, so
      // the listeners are registered first.
      videoView.setVideoURI(videoUri);

      getView().getVideoSeekbar().setOnSeekBarChangeListener(this);
      getView().getVideoSeekbar().setMax(maxProgress);
      SeekBar volumeBar = getView().getVolumeSeekbar();
      // The volume bar is optional in the view; without it, only the video bar is wired.
      if (volumeBar != null) {
        volumeBar.setOnSeekBarChangeListener(this);
        volumeBar.setMax(maxProgress);
      }
      syncVolumeBar();

    }
  }

  private void resolveVideoUri(Uri uri) {
    if (uri.toString().startsWith("content://")
        || uri.toString().startsWith("http://")) {
      this.videoUri = uri;
    } else if (uri.toString().startsWith("file://")
        || uri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
      String voide = uri.toString();
      if (uri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
      }
      videoUri = Uri.parse(Uri.decode(voide));
    } else {
      String originalUrl = uri.toString() + "";
      File file = DownloadManager.getInstance().getFile(originalUrl);
      if (file != null) {
        this.videoUri = Uri.fromFile(file);
      } else {
        if (downloader == null) {
          downloader = new FileDownloader();
        }
        this.videoUri = downloader.getLocalUri(originalUrl);
      }
    }
  }

  @Override
  public void exitPlayer() {
    getContext().onBackPressed();
  }

  /**
   * Before preparation, it re-sets the URI so the VideoView prepares again and onPrepared takes
   * over. Once prepared, it resumes from seekPosition and restarts the progress poll.
   */
  public void play() {
    LogUtil.log(TAG, new Object[] {"play video"});
    VideoView videoView = getView().getVideoView();
    if (!this.prepared) {
      videoView.setVideoURI(this.videoUri);
    } else {
      videoView.seekTo(seekPosition);
      videoView.start();
      startProgressTask();
    }
  }

  private void startProgressTask() {
    LogUtil.log(TAG, new Object[] {"startProgressCheckTask"});
    if (scheduler == null) {
      scheduler = Executors.newScheduledThreadPool(2);
    }
    // Starts immediately and repeats every 25 ms.
    progressTask = scheduler.scheduleAtFixedRate(progressPoster, 0L,
        25, TimeUnit.MILLISECONDS);
  }

  private void stopProgressTask() {
    LogUtil.log(TAG, new Object[] {"stopProgressCheckTask"});
    if (progressTask != null) {
      // cancel(true) also interrupts a poll that is in progress.
      progressTask.cancel(true);
      progressTask = null;
    }
  }

  public void pause() {
    VideoView videoView = getView().getVideoView();
    // The position is recorded before pausing so the next play() resumes there.
    this.seekPosition = videoView.getCurrentPosition();
    videoView.pause();
    stopProgressTask();
  }

  @Override
  public void togglePlayback() {
    if (getView().getVideoView().isPlaying()) {
      getView().showPaused();
      pause();
    } else if (shouldResume()) {
      startPlayback();
    }
  }

  /**
   * Hook letting subclasses refuse resuming; by default, playback always resumes.
   */
  protected boolean shouldResume() {
    return true;
  }

  protected void startPlayback() {
    getView().showPlaying();
    play();
  }

  public void seekToPosition(int position) {
    // Stored as well as applied, so a later play() seeks to the same place.
    this.seekPosition = position;
    getView().getVideoView().seekTo(position);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    LogUtil.log(TAG, new Object[] {"video onError. what: " + what + " extra: " + extra});
    // on an I/O error (-1004) while playing through the downloader, fall back
    // to the server url of the sync file.
    if (extra == -1004 && downloader != null && syncFile != null) {
      this.downloader = null;
      this.resolveVideoUri(buildUrl(syncFile.uri));
      this.prepared = false;
      getView().showBuffering(true);
      play();
    } else if (videoUri.toString().endsWith(".high")) {
      this.resolveVideoUri(buildUrl(videoUri.toString().replace(".high", "")));
      prepared = false;
      getView().showBuffering(true);
      play();
    } else if (this.videoUri.toString().startsWith(FileUtils.SD_CARD_PATH)) {
      // SD-card sources are simply played again; play() re-sets the URI or seeks and starts,
      // depending on prepared.
      play();
    } else {
      // One retry rebuilds the intent's URI through buildUrl; if that URI is null, nothing happens
      // and the next error shows the toast.
      if (!retried) {
        retried = true;
        Uri uri = this.resolveIntentUri();
        if (uri != null) {
          this.resolveVideoUri(buildUrl(uri.toString() + ""));
          prepared = false;
          getView().showBuffering(true);
          play();
        }

      } else {
        // Final failure: tell the user, stop both periodic tasks and reset to the start.
        SystemUtil.showShortToast(getContext().getString(R.string.video_err));
        getView().showBuffering(false);
        stopDownloadRateTask();

        getView().showPaused();
        seekPosition = 0;
        stopProgressTask();

      }
    }
    return true;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    LogUtil.log(TAG, new Object[] {"video onCompletion."});
    getView().showBuffering(false);
    stopDownloadRateTask();

    getView().showPaused();
    stopProgressTask();
    seekPosition = 0;
    getView().setVideoProgress(0);
    getView().setVideoProgressTime(DateUtil.formatHhMmSs(0L));
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    LogUtil.log(TAG, new Object[] {"video prepared."});
    getView().getVideoView().setBackgroundColor(0);
    this.prepared = true;
    if (!TextUtils.isEmpty(this.videoPath))
      this.seekPosition = ProcessorFactory.getProcessor(
          AppVersion.class).getPosition(this.videoPath);
    VideoPlayerView view = getView();
    view.onVideoPrepared();
    view.showBuffering(false);
    stopDownloadRateTask();
    if (getView().isAutoPlay()) {
      view.showPlaying();
      view.getVideoView().seekTo(seekPosition);
      view.getVideoView().start();
    }
    duration = view.getVideoView().getDuration();
    // A positive metadata duration overrides the player's value for progress and total time.
    if (this.metaData != null && this.metaData.duration > 0L)
      duration = this.metaData.duration;
    view.setVideoTotalTime(DateUtil.formatHhMmSs(duration));
    startProgressTask();
  }

  @Override
  public void onResume() {
    super.onResume();
    VideoView videoView = getView().getVideoView();
    if (videoView != null)
      videoView.resume();
  }

  @Override
  public void onPause() {
    if (this.videoPath != null) {
      VideoView videoView = getView().getVideoView();
      int position = videoView.getCurrentPosition();
      int duration = videoView.getDuration();
      ProcessorFactory.getProcessor(AppVersion.class)
          .savePosition(this.videoPath,
              (position >= duration) || (seekPosition == 0) ? 0 : position);

      super.onPause();
      stopProgressTask();
      videoView.stopPlayback();
    } else {
      super.onPause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.stopDownloadRateTask();
    if (this.scheduler != null) {
      scheduler.shutdown();
    }
    scheduler = null;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    LogUtil.log(TAG, new Object[] {"onProgressChanged " + progress + " fromuser: " + fromUser
        + " seekbar : " + seekBar});
    if (seekBar == getView().getVideoSeekbar() && fromUser) {
      // this is a drag operation
      if (progress == maxProgress)
        getView().setVideoProgressTime(DateUtil.formatHhMmSs(duration));
      // Example: duration 120000 ms, progress 25 of 100 gives a seek to 30000 ms.
      seekToPosition((int) (duration * progress / seekBar.getMax()));
    } else if (seekBar == getView().getVolumeSeekbar()) {
      if (fromUser) {
        // Example: progress 50 with a stream maximum of 15 sets volume 50*15/100 = 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar
            .getProgress()
            * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            / seekBar.getMax(), 0);
      }
      // Icon bands on the 0..100 scale: 0 is mute, 1–30 small, 31–70 medium and above 70 large.
      if (progress <= 0) {
        getView().setVolumnType(VideoPlayerView.VolumeType.MUTE);
      } else if (progress > 0 && progress <= 30) {
        getView().setVolumnType(VideoPlayerView.VolumeType.SMALL);
      } else if (progress > 30 && progress <= 70) {
        getView().setVolumnType(VideoPlayerView.VolumeType.MEDIUM);
      } else {
        getView().setVolumnType(VideoPlayerView.VolumeType.LARGE);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    LogUtil.log(TAG, new Object[] {"onStartTrackingTouch - " + seekBar});
    getView().onTrackingStarted();
    if (seekBar == getView().getVideoSeekbar()) {
      pause();
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    LogUtil.log(TAG, new Object[] {"onStopTrackingTouch - " + seekBar});
    getView().onTrackingStopped();
    if (seekBar == getView().getVideoSeekbar()) {
      play();
      getView().showPlaying();
    }
  }

  /**
   * Maps the stream volume onto the bar, e.g. 7 of 15 gives 7*100/15 = 46; audioManager must
   * already be set.
   */
  private void syncVolumeBar() {
    SeekBar seekBar = getView().getVolumeSeekbar();
    if (seekBar != null) {
      seekBar
          .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
              * seekBar.getMax()
              / audioManager
                  .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }
  }

  private void startDownloadRateTask() {
    LogUtil.log(TAG, new Object[] {"startShowDownloadByte"});
    if (scheduler == null) {
      scheduler = Executors.newScheduledThreadPool(2);
    }
    // Resetting the baseline makes the first tick take a fresh sample instead of a delta.
    lastRxBytes = 0;
    downloadTask = scheduler.scheduleAtFixedRate(downloadRunnable, 0L,
        1000L, TimeUnit.MILLISECONDS);
  }

  private void stopDownloadRateTask() {
    LogUtil.log(TAG, new Object[] {"stopShowDownloadByte"});
    if (downloadTask != null) {
      downloadTask.cancel(true);
      downloadTask = null;
    }
  }

  // received kilobytes of the device, or 0 when traffic stats are unsupported
  private long readRxKilobytes() {
    long bytes = 0;
    PackageManager pm = getContext().getPackageManager();
    try {
      ApplicationInfo pi = pm.getApplicationInfo(getContext().getPackageName(),
          PackageManager.GET_ACTIVITIES);
      // Support is checked with this app's uid, but the returned value is the device-wide total in
      // kilobytes; any exception also yields 0.
      if (TrafficStats.getUidRxBytes(pi.uid) == TrafficStats.UNSUPPORTED)
        return 0;
      bytes = TrafficStats.getTotalRxBytes() / 1024;
    } catch (Exception e) {
    }
    return bytes;
  }

  /**
   * Input is in kilobytes and no unit is appended. Values below 1024 return the whole number.
   * Larger ones are divided by 1024 and cut to two decimals when the float string has at least
   * three decimals, otherwise to the integer part: 2000 gives "1.95" and 1536 gives "1".
   */
  private String formatSize(long bytes) {
    LogUtil.log("test", new Object[] {bytes + ""});
    String unit;
    if (((int) bytes / 1024) >= 1) {
      float result = bytes / 1024f;
      unit = String.valueOf(result).substring(0,
          String.valueOf(result).indexOf(".") + 3 < String.valueOf(result)
              .length() ? String.valueOf(result).indexOf(".") + 3
              : String.valueOf(result).indexOf(".")) + "";
      LogUtil.log("test", new Object[] {unit + ""});
    } else {
      unit = bytes + "";
    }
    return unit;
  }

  private StringBuilder formatBuilder = new StringBuilder();
  private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());


}
