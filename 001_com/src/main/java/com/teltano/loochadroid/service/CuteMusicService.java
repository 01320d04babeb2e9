/*
 * Shows a small draggable overlay for music control over other apps while MusicService is playing.
 * The first start while playing registers a screen and phone-state receiver and builds the overlay
 * window. Later starts re-show a hidden overlay at its default position. The overlay view and
 * MusicService are linked through this service: the Lifecycle callbacks resume or pause playback,
 * and playback notifications set the view's play state. The receiver hides or shows the overlay on
 * screen and system-dialog events and pauses playback while a call rings. The quit button and
 * onDestroy stop the music, and onDestroy also removes the window.
 */
package com.teltano.loochadroid.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.view.CuteMusicView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.utils.Lifecycle;

public class CuteMusicService extends Service implements MusicService.MusicNotificationChangeListener, Lifecycle {
    /**
     * Null until createFloatingView runs; onStartCommand uses that to tell a first start from a
     * later one.
     */
    RelativeLayout floatingView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageView quitButton;
    CuteMusicView musicView;
    MusicService musicService;

    //movement threshold beyond which the floating view is dragged.
    int touchSlop = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing happens unless MusicService is currently playing, so starting the service while
        // paused neither creates nor shows the overlay.
        if(MusicService.getInstance().getState() == MusicService.State.PLAY){
            if(floatingView == null){
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

                AppFramework.registerReceiver2(this, screenReceiver, intentFilter);
                createFloatingView();
            }else{
                // A hidden overlay is shown again and moved back to 10 dp from the left and 65 dp
                // from the bottom, its position when first created.
                if(floatingView.getVisibility() != View.VISIBLE){
                    floatingView.setVisibility(View.VISIBLE);
                    layoutParams.x = ConvertUtil.convertDpToPixel(10);
                    layoutParams.y = ConvertUtil.convertDpToPixel(65);
                    windowManager.updateViewLayout( floatingView, layoutParams );
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createFloatingView(){
        musicService = MusicService.getInstance();
        musicService.setNotificationListener(this);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)LoochaApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_TOAST lets the overlay be added through the application's WindowManager without an
        // activity window.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Not focusable and not touch-modal, so key input and touches outside the 70 dp square go
        // to whatever lies underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With LEFT|BOTTOM gravity, x is measured from the left edge and y from the bottom edge,
        // which the drag code below relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.x = ConvertUtil.convertDpToPixel(10);
        layoutParams.y = ConvertUtil.convertDpToPixel(65);
        layoutParams.width = ConvertUtil.convertDpToPixel(70);
        layoutParams.height = ConvertUtil.convertDpToPixel(70);
        floatingView = (RelativeLayout)LayoutInflater.from(LoochaApplication.getInstance()).inflate(R.layout.layout_simple_music, null);
        windowManager.addView(floatingView, layoutParams);
        musicView = (CuteMusicView) floatingView.findViewById(R.id.id_cute_music);
        // Registers this service as the view's state listener; start and stop below turn those
        // calls into MusicService resume and pause.
        musicView.setStateChangeListener(this);

        quitButton = (ImageView) floatingView.findViewById(R.id.quit);

        floatingView.setOnTouchListener(new View.OnTouchListener() {
            // The down and up points come from getRawX/getRawY, which are screen coordinates,
            // as is positioning.
            float downX = 0, downY = 0, upX = 0, upY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch ( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:{
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        upX = event.getRawX();
                        upY = event.getRawY();
                        float gapX = Math.abs( upX - downX );
                        float gapY = Math.abs(upY - downY);
                        // Movement is measured as |dx|+|dy| from the down point, so once it passes
                        // touchSlop every later move in the same gesture repositions the view.
                        if(gapX + gapY > touchSlop) {
                            // y counts up from the bottom edge, so the finger's raw y is flipped
                            // against the screen height and the view is centered on the finger.
                            // With height 1920, raw y 1000 and view height 200, y = 1920 - (1000 +
                            // 100) = 820; raw x 500 and width 200 give x = 400.
                            layoutParams.y = LoochaApplication.getScreenHeight() - ((int) event.getRawY() + floatingView.getMeasuredHeight() / 2);
                            layoutParams.x = (int) (event.getRawX()) - floatingView.getMeasuredWidth() / 2;
                            windowManager.updateViewLayout(floatingView, layoutParams);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP:{
                        upX = event.getRawX();
                        upY = event.getRawY();
                        float gapX = Math.abs( upX - downX );
                        float gapY = Math.abs(upY - downY);
                        // A release within 6 px total movement counts as a tap and toggles
                        // playback. Movement between 6 and touchSlop (8) neither drags nor
                        // toggles.
                        if ( gapX + gapY <= 6.0F) {
                            musicView.togglePlayback();
                        }
                        break;
                    }
                }
                return false;
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the service leads to onDestroy, which unregisters the receiver and
                // removes the overlay.
                musicService.stop();
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        AppFramework.unregisterReceiver2(this, screenReceiver);
        if(musicService != null) {
            musicService.stop();
        }
        super.onDestroy();
        // floatingView stays null if the service was never started while playing, and then there
        // is no window to remove.
        if(floatingView != null) {
            windowManager.removeView(floatingView);
        }
    }

    @Override
    public void start() {
        // musicService is only set in createFloatingView, so these callbacks do nothing before the
        // overlay exists.
        if(musicService != null) {
            musicService.resume();
        }
    }

    @Override
    public void stop() {
        if(musicService != null) {
            musicService.pause();
        }
    }

    @Override
    public void onPlaybackStopped(CacheFile file) {
        // Keeps the view's icon matching MusicService when playback changes from outside the
        // overlay.
        musicView.setState(CuteMusicView.PlayState.PAUSE);
    }

    @Override
    public void onPlaybackStarted(CacheFile file) {
        musicView.setState(CuteMusicView.PlayState.PLAY);
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Records that this receiver paused playback for a ringing call. Only then does the idle
        // state resume it, so music the user paused stays paused.
        boolean pausedByCall = false;
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            String action = receiverIntent.getAction();
            if(floatingView != null){
                if(TextUtils.equals(Intent.ACTION_SCREEN_ON, action)){
                    // The overlay comes back only when the app is not in the foreground and music
                    // is still playing; screen-on and user-present are handled the same way.
                    if(!SystemUtil.isAppInForeground(LoochaApplication.getInstance())){
                        if(musicService.getState() == MusicService.State.PLAY){
                            floatingView.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)){
                    // Screen-off and closing system dialogs both hide the overlay without stopping
                    // playback.
                    floatingView.setVisibility(View.INVISIBLE);
                }else if(TextUtils.equals(Intent.ACTION_USER_PRESENT, action)){
                    if(!SystemUtil.isAppInForeground(LoochaApplication.getInstance())){
                        if(musicService.getState() == MusicService.State.PLAY){
                            floatingView.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action)){
                    floatingView.setVisibility(View.INVISIBLE);
                }else if(TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, action)){
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    switch (mTelephonyManager.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            if(MusicService.getInstance().getState() == MusicService.State.PLAY){
                                pausedByCall = true;
                                MusicService.getInstance().pause();
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if(pausedByCall){
                                if(MusicService.getInstance().getState() == MusicService.State.PAUSE){
                                    MusicService.getInstance().resume();
                                }
                            }
                            pausedByCall = false;
                            break;
                        // Off-hook leaves pausedByCall unchanged, so an answered call keeps music
                        // paused until the call returns to idle.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            break;
                    }
                }
            }
        }
    };
}
