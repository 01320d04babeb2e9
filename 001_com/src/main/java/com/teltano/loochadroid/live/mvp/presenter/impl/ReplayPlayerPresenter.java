/*
 * Keeps a seek bar and time labels in step with an IjkMediaPlayer held by the view while a
 * recording plays. loadRoomInfo schedules progressPoster once a second on a small executor, and
 * progressPoster posts progressRunnable to the inherited handler. progressRunnable reads the
 * player's position and updates the labels and the bar. Dragging the bar seeks the player and
 * restarts the ticks, and seekTarget keeps the shown time moving forward until the player catches
 * up. tryStartStreaming stops the ticks, and onDestroy shuts the executor down.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.live.appui.ActCampusLiveReplayVideo;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ReplayPlayerPresenter extends LiveRoomPresenter implements SeekBar.OnSeekBarChangeListener{

    static final String TAG = ReplayPlayerPresenter.class.getSimpleName();

    //进度条执行器
    private ScheduledExecutorService progressExecutor;

    //进度条
    private ScheduledFuture progressFuture;

    //是否正在扭动进度条
    private volatile boolean seeking;

    //总时长
    volatile int duration;
    //拖动后的播放位置
    volatile long seekTarget = -1;
    //上次进度
    private int lastProgress;
    /**
     * Last position shown. With no seek made, it keeps the shown time from going backwards.
     */
    long lastPosition;

    @Override
    public void initUIData() {
        super.initUIData();
        // Drags on the bar arrive in onProgressChanged.
        getView().getSeekBar().setOnSeekBarChangeListener(this); //设置监听器
        // A logged-in owner watching their own replay gets no loading indicator.
        if(getContext().getIntent() != null && TextUtils.equals(getContext().getIntent().getStringExtra("userId"), LoochaCookie.getLoochaUserId()) && LoochaCookie.isLoggedIn()){
            getView().hideLoading(); //不再显示loading
        }
    }

    @Override
    public void loadGifts() {
        // Pauses the player, if there is one, and stops the progress ticks; refreshRoom undoes
        // both.
        IjkMediaPlayer player = (IjkMediaPlayer) getView().getExtra(); //获取播放器
        if (player != null) {
            player.pause();
        }
        tryStartStreaming(); //停止进度更新
    }

    //继续播放
    @Override
    public void refreshRoom() {

        if (getView().getExtra() != null){
            ((IjkMediaPlayer) getView().getExtra()).start();
        }
        // Restarts the one-second ticks after resuming the player.
        loadRoomInfo();
    }

    /**
     * 滑动播放条
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as setProgress in progressRunnable, clears the flag, so only
        // user drags cause a seek.
        seeking = fromUser;
        if (seeking) {
            // Dragging to the literal 100 rewinds: the state is reset, playback paused and the
            // player sent back to 0.
            if (progress == 100){
                closeRoom();
                loadGifts();

                IjkMediaPlayer player = (IjkMediaPlayer) getView().getExtra();
                if (player != null) {
                    player.seekTo(0);
                }
            }else{
                // Ticks stop before the seek; seekTo3 schedules them again.
                tryStartStreaming();
                lastProgress = progress;  //播放进度
                // Target in ms: duration 120000, progress 25 and max 100 give 30000.
                int end = (int) (duration * progress * 1.0f / seekBar.getMax());
                seekTo3(end);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 直播从某个进度开始
     */
    public void seekTo3(int end) {
        // Seeks only when the view holds a player, but restarts the ticks in either case.
        if (getView().getExtra() != null){
            ((IjkMediaPlayer) getView().getExtra()).seekTo(end);
        }
        loadRoomInfo();
    }

    /**
     * 重置播放进度
     */
    @Override
    public void closeRoom() {
        tryStartStreaming();
        lastProgress = 0;
        // Set to 0 rather than -1, so the backwards guard in progressRunnable stays off after a
        // reset.
        seekTarget = 0; //游标
        lastPosition = 0;
        getView().getSeekBar().setProgress(0);  //播放条
        getView().setFollowed(true);
        getView().showStatus(DateUtil.formatHhMmSs(0));
    }

    /**
     * 关闭进度条
     */
    private void tryStartStreaming() {
        // Drops both the posts still queued on the handler and the schedule, so no pending tick
        // runs afterwards.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (progressFuture != null) {
            progressFuture.cancel(true);  //关闭进度条
            progressFuture = null;
        }
    }

    /**
     * 负责处理进度条加载
     */
    Runnable progressRunnable= new Runnable() {
        @Override
        public void run() {

            // Runs on the handler's thread; a missing or paused player skips the tick.
            IjkMediaPlayer player = (IjkMediaPlayer) getView().getExtra();
            //播放中 更新进度条
            if (player != null && player.isPlaying()) {

                // The duration is read once. If the player still reports 0, this tick is skipped
                // and the next one tries again.
                if (duration == 0) {
                    duration = (int) player.getDuration();  //获取总时间
                    if (duration == 0){
                        return;
                    }
                }
                getView().showPlayUrl(DateUtil.formatHhMmSs(duration));
                getView().setFollowed(false);
                // First tick after a drag: the player's actual position becomes the new target.
                if (seeking) {
                    seekTarget = player.getCurrentPosition();  //游标
                    seeking = false;
                }
                long position = player.getCurrentPosition();
                // While the player lags behind the target, the target is shown and moved on by one
                // second. Target 30000 with the player at 29000 shows 30000, and the next target
                // is 31000.
                if (position < seekTarget) {
                    position = seekTarget;
                    seekTarget += 1000;
                }

                // When no seek was made, a reading that went backwards is replaced by one second
                // past the last shown position.
                if (seekTarget == -1 && position < lastPosition) {
                    position = lastPosition + 1000;
                }

                //如果大于总时间
                if (position > duration) {
                    // Past the end: reset, pause and rewind, the same as a drag to 100.
                    closeRoom();
                    loadGifts();
                    player.seekTo(0);

                } else {
                    lastPosition = position;
                    String progress = DateUtil.formatHhMmSs(position);
                    //显示当前播放时间
                    getView().showStatus(progress);

                    //显示时间轴
                    position = Math.round(100L * position * 1.0f / duration);
                    // Converted to a 0 to 100 value, so 30000 of 120000 gives 25. Values below the
                    // last dragged progress are not applied, so the bar does not jump back behind
                    // the thumb.
                    if (position >= lastProgress) { //不能回退滚动
                        //设置进度条
                        getView().getSeekBar().setProgress((int) position);
                    }
                 }
            }
        }
    };

    /**
     * 负责处理进度条
     */
    private Runnable progressPoster = new Runnable() {
        @Override
        public void run() {
            // The executor thread only posts; all player and view access happens in
            // progressRunnable on the handler.
            handler.post(progressRunnable);
        }
    };

    /**
     * 每秒更新一次进度条
     */
    private void loadRoomInfo() {
        if (progressExecutor == null) {
            // Created once and kept until onDestroy. Later calls only replace the scheduled task.
            progressExecutor = Executors.newScheduledThreadPool(2);  //进度条处理器
        }
        // The old schedule is cancelled first so only one tick task exists.
        if (progressFuture != null) {
            progressFuture.cancel(true);
            progressFuture = null;
        }
        // The first tick runs at once, then one every 1000 ms.
        progressFuture = progressExecutor.scheduleAtFixedRate(
                progressPoster,0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 播放直播历史
     */
    @Override
    public void playHistory(String url) {
        // An empty url is ignored and leaves the current state untouched.
        if (!TextUtils.isEmpty(url)) {
            showMobileRemind();
            String historyUrl = FileUtils.getDownloadUrlSimple(url);  //历史记录流媒体地址
            // The converted url is handed to the view's showCover as a Uri.
            getView().showCover(Uri.parse(historyUrl));
        }
    }

    /**
     * 初始化关键属性
     */
    private void showMobileRemind() {
        if (getView() instanceof ActCampusLiveReplayVideo) {
            ((ActCampusLiveReplayVideo) getView()).playPosition = 0;
        }
        // Zeroed so the next tick reads the new stream's duration; seekTarget -1 marks that no
        // seek has happened yet.
        duration = 0;
        seekTarget = -1;
        lastPosition = 0;
        lastProgress = 0;
        getView().showPlayUrl(DateUtil.formatHhMmSs(0));
        String zeroTime = DateUtil.formatHhMmSs(0);
        getView().showStatus(zeroTime);
    }

    @Override
    public void onStop() {
        // Ticks are stopped and playback paused before the base class stops.
        tryStartStreaming(); //关闭播放条
        loadGifts(); //播放界面暂停
        super.onStop();
    }

    @Override
    public void onDestroy() {
        tryStartStreaming();
        if (progressExecutor != null) {
            // Stops the pool's threads. The field is set to null so a later loadRoomInfo builds a
            // new pool.
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
        super.onDestroy();
    }
}
