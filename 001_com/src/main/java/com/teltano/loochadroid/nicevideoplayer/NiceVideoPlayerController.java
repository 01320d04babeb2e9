/*
 * Base class for the overlay on a video player. It turns drags into seek, brightness or volume
 * changes, polls progress on a timer, and reads the battery level once. Subclasses supply the
 * visuals through the abstract show, hide and update methods and the state setters.
 * setNiceVideoPlayer must be called before any touch arrives, because onTouch uses player without
 * a null check.
 */
package com.teltano.loochadroid.nicevideoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.f.MediaState;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器控制器
 * 1.监听各种状态的变化，做相应的界面更改
 * 2.监听用户的操作行为
 */
public abstract class NiceVideoPlayerController extends CampusFrameLayout implements View.OnTouchListener {
    protected NiceVideoPlayer2 player;
    private Context context;
    private Timer progressTimer;
    private TimerTask progressTask;
    private float downX;
    private float downY;
    private boolean seeking;
    private boolean changingVolume;
    private boolean changingBrightness;
    private long seekStartPosition;
    private long seekPosition;
    private float startBrightness;
    private int startVolume;

    // 记录url的类型
    protected int playUrlType = 100;
    /**
     * Scale of the seek progress passed to showSeekProgress, where 10000 stands for the full
     * duration.
     */
    protected final int maxProgress = 10000;
    protected boolean playDirect = false;/** 不管网络状态是否为移动网络手动都开始播放*/
    protected int screenWidth,screenHeight;//屏幕宽高
    protected MediaState preClickListener;

    public NiceVideoPlayerController(Context context) {
        super(context);
        this.context = context;
        setOnTouchListener(this);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    protected abstract void setPlayState(int playState);

    protected abstract void setPlayerState(int playerState);

    public void setNiceVideoPlayer(NiceVideoPlayer2 niceVideoPlayer) {
        player = niceVideoPlayer;
    }

    protected void startUpdateTimer() {
        // Cancelling first leaves both fields null, so each start uses a fresh Timer. A cancelled
        // Timer cannot be scheduled again.
        stopUpdateTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's thread, so the update is posted to the view's
                    // UI thread. Ticks start at once and repeat every 300 ms.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 300);
    }

    protected void stopUpdateTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view's own touch handling.
        if (!player.isGestureEnabled()) return false;
        // While idle, preparing, prepared, in error or completed, any open gesture panel is hidden
        // and no gesture starts.
        if (player.isIdle() || player.isPreparing() || player.isPrepared() || player.isError() || player.isCompleted()) {
            hideSeekProgress();
            hideBrightness();
            hideVolume();
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                seeking = false;
                changingVolume = false;
                changingBrightness = false;
                // Down is not consumed. It only records the start point and clears the mode flags,
                // so one gesture is chosen per drag.
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                if (!seeking && !changingVolume && !changingBrightness) {
                    // A gesture is chosen on the first move past 80 px and kept until release.
                    // Horizontal is tested first, so a diagonal past 80 px on both axes seeks. The
                    // left half of the view controls brightness and the right half controls
                    // volume.
                    if (absDeltaX >= 80 && playUrlType != 101) {
                        // 快进
                        stopUpdateTimer();
                        seeking = true;
                        seekStartPosition = player.getCurrentPosition();
                    } else if (absDeltaY >= 80) {
                        if (downX < getWidth() * 0.5f) {
                            // 调节亮度
                            changingBrightness = true;
                            try {
                                startBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                                // When the setting is missing, no mode is set, so the next move
                                // tries again.
                                changingBrightness = false;
                            }
                        } else {
                            // 调节音量
                            changingVolume = true;
                            startVolume = player.getVolume();
                        }
                    }
                }
                if (seeking) {
                    // 总时长
                    long duration = player.getDuration();
                    // 滑动一整屏对应60秒进度
                    long toPosition = (long) (seekStartPosition + 1000 * 60 * deltaX / screenWidth);
                    // For example, screenWidth 1080 and deltaX 540 add 30000 ms. The target is
                    // clamped to 0..duration. With seekPosition 30000 and duration 120000,
                    // newPosition is 10000*30000/120000 = 2500, computed in long arithmetic.
                    seekPosition = Math.max(0, Math.min(duration, toPosition));
                    int newPosition = (int) Math.min(maxProgress, Math.rint(maxProgress * seekPosition / duration));
                    showSeekProgress(deltaX, seekPosition, duration, newPosition);
                } else if (changingBrightness) {
                    // 乘3是为了更灵敏
                    float alpha = -deltaY * 255 * 3 / screenHeight;
                    // Clamped to 1..255 and turned into a 0..1 window brightness, which changes
                    // only this activity's window and not the system setting.
                    float brightness = Math.max(1, Math.min(startBrightness + alpha, 255));
                    float tempBrightness = brightness / 255;
                    WindowManager.LayoutParams attributes = PlayerUtils.scanForActivity(context).getWindow().getAttributes();
                    attributes.screenBrightness = tempBrightness;
                    PlayerUtils.scanForActivity(context).getWindow().setAttributes(attributes);
                    int tempInt = (int) (tempBrightness * 100);
                    showBrightness(tempInt);
                } else if (changingVolume) {
                    // 改变音量几个级别
                    int maxVolume = player.getMaxVolume();
                    // Uses the same scale as brightness, so a third of the screen height covers
                    // every level. For example, maxVolume 15, screenHeight 1920 and deltaY -640
                    // add 15. The int cast truncates small moves to 0.
                    int volume = Math.max(0, Math.min(maxVolume, startVolume + (int) (-deltaY * maxVolume * 3 / screenHeight)));
                    player.setVolume(volume);
                    int newVolume = (int) ((float) volume * 100 / maxVolume);
                    showVolume(newVolume);
                }
                break;
            default:
                // Any action other than down or move, such as up or cancel, ends the gesture. The
                // seek is applied only here, and the timer that was stopped when the seek began
                // resumes. Returning true consumes the release so the view's own touch handling
                // does not see it.
                if (seeking) {
                    player.seekTo(seekPosition);
                    hideSeekProgress();
                    startUpdateTimer();
                    return true;
                } else if (changingBrightness) {
                    hideBrightness();
                    return true;
                } else if (changingVolume) {
                    hideVolume();
                    return true;
                }
                break;
        }
        return false;
    }

    protected void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AppFramework.registerReceiver2(getContext(), batteryReceiver, filter);
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once. The
     * receiver unregisters after its first reading, so each registration is a one-shot read.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                // 把它转成百分比
                int percentage = (int) (((float) level / scale) * 100);
                setBatteryLevel(percentage);
                unregisterBatteryReceiver();
            }
        }
    };

    protected void unregisterBatteryReceiver() {
        AppFramework.unregisterReceiver2(getContext(), batteryReceiver);
    }

    public void setPlayUrlType(int urlType){
        this.playUrlType = urlType;
    }
    public void setOnPreClickListener(MediaState preClickListener){
        this.preClickListener = preClickListener;
    }

    public void setPlayDirect(boolean playDirect) {
        this.playDirect = playDirect;
    }

    protected abstract void showSeekProgress(float deltaX, long seekTime, long duration, int newPosition);

    protected abstract void updateProgress();

    protected abstract void hideSeekProgress();

    protected abstract void showBrightness(int brightness);

    protected abstract void hideBrightness();

    protected abstract void showVolume(int volume);

    protected abstract void hideVolume();

    protected abstract void resetPlayer();

    protected abstract void setBatteryLevel(int level);

    public abstract ImageView getCoverImageView();

    public abstract void setTitle(String title);

    public abstract void setFormatDuration(String formatDuration);
}
