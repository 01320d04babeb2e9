/*
 * Plays a live pull stream through an ijkplayer IjkMediaPlayer onto a Surface built from the
 * inherited surfaceTexture, and recovers from playback errors by resetting the same player
 * instance. showRoomInfo stores the high, mid and low stream urls and opens the player, and
 * onSurfaceReady opens it again once the surface exists. Retries, cover hiding, loading state and
 * the prepare animation are all driven by delayed what-codes on handler4, which the error and info
 * listeners post and cancel. Those two listeners share errorCount to decide when to back off or
 * finish. A reset goes through resetPlayer2, which picks the url for the current quality label, so
 * lowering quality during buffering takes effect on the next reset.
 */
package com.teltano.loochadroid.live.appui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.crash.NativeCrashHandler;
import com.teltano.loochadroid.live.ratecontrol.CodeRateMonitor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Uses the surface, views and presenter inherited from ActCampusLiveOnBase; canRetry, showError2
 * and onPlaybackComplete are the overridable hooks.
 */
public class ActCampusLiveLooker extends ActCampusLiveOnBase{

    /**
     * Does not stop playback directly: it removes any pending what-3 message and posts a fresh
     * one, so a single resetPlayer2 runs on the handler's thread instead of several queued ones.
     */
    @Override
    public void stopPlayer() {
        handler4.removeMessages(3);
        handler4.sendEmptyMessage(3);
    }
    /**
     * Current player; openPlayer replaces it, resetPlayer2 reuses it, and releasePlayer(true)
     * clears it from a pool thread.
     */
    protected IjkMediaPlayer player;

    private static final String highQuality= ActCampusLiveLooker.class.getSimpleName();
    private final String highLabel="high";
    private final String midLabel="mid";
    private final String lowLabel="low";
    /**
     * Label of the stream currently wanted; setDataSourceByQuality maps it to url, midUrl or
     * lowUrl, and the buffering handler lowers it one level at a time.
     */
    private String quality=highLabel;


    /**
     * When set, uri takes precedence over every url in openPlayer and setDataSourceByQuality.
     */
    protected Uri uri;
    /**
     * Created lazily from surfaceTexture and nulled in shouldReleaseSurface, so the next open or
     * reset builds a new one.
     */
    protected Surface surface;
    protected String url="",midUrl="",lowUrl="";

    @Override
    public void showRoomInfo(String httpPullUrl, String httpPullUrl_mid, String httpPullUrl_low) {
        quality=highLabel;
        url= FileUtils.getRtmpPullUrl(httpPullUrl);
        midUrl=FileUtils.getRtmpPullUrl(httpPullUrl_mid);
        lowUrl= FileUtils.getRtmpPullUrl(httpPullUrl_low);
        String inputUrl = getIntent().getStringExtra("input_text");
        if(!TextUtils.isEmpty(inputUrl)){
            url = inputUrl;
        }
        inflatePublishView();
    }
    /**
     * Settings read by openPlayer when building player options; onCreate fills mediacodec and
     * start-on-prepared, and a live url adds the streaming keys.
     */
    protected Options options;
    protected boolean preparing=false;

    /**
     * Playback position captured in errorListener each time an error arrives.
     */
    public long lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added to the window before the base setup runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        options=new Options();
        Intent intent = getIntent();
        // mediacodec comes from the launching intent, 0 when absent, and is passed unchanged to
        // the player option of the same name.
        int mediacodec = intent.getIntExtra("mediacodec", 0);
            options.put("mediacodec", mediacodec);
            // Storing 0 here overrides the 1 that openPlayer sets first for start-on-prepared, so
            // playback starts only from preparedListener.
            options.put("start-on-prepared", 0);
        setHost(false);
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with a null listener; onDestroy abandons it with the same null
        // listener.
        mAudioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        //register for Native crash
        NativeCrashHandler.getInstance().registerForNativeCrash(this);

        // liveController is created only when useLiveController is true; every use below repeats
        // the same guard because the field is otherwise null.
        if(isPaused() && useLiveController){
            liveController = new CodeRateMonitor();
        }
    }
    @Override
    protected boolean shouldReleaseSurface() {
        // Detaches the player's display, then releases the surface and nulls it so openPlayer or
        // resetPlayer2 build a fresh Surface from surfaceTexture.
        initViews();
        if(surface!=null){
            surface.release();
        }
        surface=null;
        return super.shouldReleaseSurface();
    }
    protected void inflatePublishView(){
        // Any exception from opening is printed and swallowed, so showRoomInfo returns normally
        // even if playback cannot start.
        try{
        openPlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void openPlayer() {
        // Nothing to play when neither a url nor a uri is set.
        if (TextUtils.isEmpty(url)&&uri==null)
            return;
        if(player!=null){
            // The current player is stopped and released here, and the field is then
            // replaced by a new instance.
            releasePlayer(false);
            player.release();
        }
        try {
            // When ConvertUtil reports url as live, Options gets streaming values that the reads
            // below pick up; each put overwrites an earlier value for the same key.
            if (ConvertUtil.isLiveStreaming(url)) {
                // timeout is later multiplied by 1000L, so Integer.MAX_VALUE becomes 2147483647000
                // as a long, with no int overflow.
                options.put("timeout", Integer.MAX_VALUE);
                options.put("get-av-frame-timeout", 15000);
                options.put("live-streaming", 1);
                options.put("delay-optimization",1);
                options.put("cache-buffer-duration",2000);
                options.put("max-cache-buffer-duration",4000);
            }
            player = new IjkMediaPlayer();
            if (options != null) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 12);



                // This 1 is overwritten by the next start-on-prepared call: Options holds 0 from
                // onCreate, so getIntOr returns 0, and the default of 1 applies only if the key
                // were absent or not an Integer.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared",1);

                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L);
                boolean startOnPrepared = true;
                int start_on_prepared = this.options.getIntOr("start-on-prepared", startOnPrepared ? 1 : 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", start_on_prepared);
                boolean liveStreaming = false;
                if (this.options.contains("live-streaming")) {
                    if (this.options.getInt("live-streaming") != 0) {
                        liveStreaming = true;
                    }
                }
                // liveStreaming is true only when Options has a nonzero live-streaming value,
                // which openPlayer itself puts for live urls.
                if (liveStreaming) {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtmp_live", 1);
                    int bufferSize = 1000;
                    // Inside this branch liveStreaming is already true, so rtmp_buffer falls back
                    // to 1000 unless Options holds its own value.
                    int s = liveStreaming ? bufferSize : 0;
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtmp_buffer", this.options.contains("rtmp_buffer") ? this.options.getInt("rtmp_buffer") : s);
                    if (this.options.contains("timeout")) {
                        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", this.options.getInt("timeout") * 1000L);
                    }
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "threads", "1");
                }

                // Absent keys give analyzeduration 0 and probesize 128 * 1024 = 131072.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", this.options.contains("analyzeduration") ? this.options.getInt("analyzeduration") : 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", this.options.contains("probesize") ? this.options.getInt("probesize") : 128 * 1024);

                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-streaming", liveStreaming ? 1 : 0);
                // The stored value is scaled by 1000 as an int, so the live value 15000 gives
                // 15000000; without the key the long 10000000 is used.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "get-av-frame-timeout", this.options.contains("get-av-frame-timeout") ? this.options.getInt("get-av-frame-timeout") * 1000 : 10000000L);
                int mediacodec = this.options.contains("mediacodec") ? this.options.getInt("mediacodec") : 0;
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediacodec);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "delay-optimization", this.options.contains("delay-optimization") ? this.options.getInt("delay-optimization") : 0);
                // The fallbacks of 2000 and 4000 equal the values put above for live urls, so both
                // paths give the same durations.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cache-buffer-duration", this.options.contains("cache-buffer-duration") ? this.options.getInt("cache-buffer-duration") : 2 * 1000);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-cache-buffer-duration", this.options.contains("max-cache-buffer-duration") ? this.options.getInt("max-cache-buffer-duration") : 4 * 1000);


                // reconnect is enabled with 1 unless Options overrides it.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", this.options.contains("reconnect") ? this.options.getInt("reconnect") : 1);
            }
                // Set whether or not options is null, unlike the block above.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 8000);

            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            // Forwards two native event codes to liveController when rate control is enabled, and
            // returns false for every code.
            player.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {
                @Override
                public boolean onNativeInvoke(int i, Bundle bundle) {
                    switch (i){
                        case 520193:
                            if(isPaused() && useLiveController)
                                liveController.onFrame();
                            break;
                        case 520195:
                            if(isPaused() && useLiveController)
                                liveController.markRefresh();
                            break;
                    }
                 return false;
                }
            });
            // The player holds a partial wake lock while it plays.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                // An existing surface is reused; a new one is built only after
                // shouldReleaseSurface cleared it.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                }
                player.setSurface(surface);
                // uri wins over url. openPlayer reads url directly rather than the quality label,
                // so a fresh open always uses the high stream.
                if (uri != null) {
                    preparing = true;
                    player.setDataSource(this, uri);
                    player.prepareAsync();
                } else if (!TextUtils.isEmpty(url)) {
                    preparing = true;
                    player.setDataSource(url);
                    player.prepareAsync();
                }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    

    /**
     * Rate monitor that decides when buffering should lower the quality; null unless
     * useLiveController was true at onCreate.
     */
    private CodeRateMonitor liveController;
    protected boolean loaded=false;
    /**
     * Because start-on-prepared reaches the player as 0, this listener is what starts playback,
     * after hiding the loading view.
     */
    public IMediaPlayer.OnPreparedListener preparedListener=new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            hideMediaLoading();
            player.start();

        }
    };

    @Override
    @TargetApi(14)
    protected void onSurfaceReady(){
        // Opens, or reopens after releasing the current player, once the surface is ready;
        // openPlayer returns early if no url or uri is known yet.
        openPlayer();
    }
    /**
     * Used only by resets. Example: quality mid gives midUrl; an unrecognized label falls back to
     * url.
     */
    protected void setDataSourceByQuality()throws IOException{
        if(uri!=null){
            player.setDataSource(this, uri);
        }else{
            if(highLabel.equals(quality)){
                player.setDataSource(url);
            }else if(midLabel.equals(quality)){
                player.setDataSource(midUrl);
            }else if(lowLabel.equals(quality)){
                player.setDataSource(lowUrl);
            }else{
                player.setDataSource(url);
            }
        }

    }

    @TargetApi(14)
    private void resetPlayer2(){
        try {
            {
                if (player != null) {
                    player.reset();
                    if (surface == null) {
                        surface = new Surface(surfaceTexture);
                    }
                    player.setSurface(surface);

                    player.setOnPreparedListener(preparedListener);
                    player.setOnCompletionListener(completionListener);
                    player.setOnErrorListener(errorListener);
                    player.setOnInfoListener(infoListener);
                    player.setOnBufferingUpdateListener(bufferingListener);
                    player.setOnVideoSizeChangedListener(videoSizeListener);
                    setDataSourceByQuality();
                    player.prepareAsync();

                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public void initViews() {
        // Clears the player's display so it is detached before the surface is released.
        if(player!=null){
            player.setDisplay(null);
        }
    }

    /**
     * stop() runs on the caller's thread; with release true, release() and clearing the field
     * happen later on a ThreadPool thread, so player may still be non-null just after this
     * returns.
     */
    public void releasePlayer(boolean release) {
        if(player!=null){
            player.stop();
            if(release){
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        player.release();
                        player=null;
                    }
                });
            }

        }
    }

    /**
     * Small map of player settings that stores every value as an Integer.
     */
    static class Options {

        private Map<String, Object> values = new HashMap<String, Object>();

        public Options() {
        }

        public final boolean contains(String key) {
            return this.values.containsKey(key);
        }

        /**
         * Throws NullPointerException for a missing key, so callers check contains first or use
         * getIntOr.
         */
        public final int getInt(String key) {
            return ((Integer) this.values.get(key)).intValue();
        }

        /**
         * Returns defaultValue when the key is missing or the stored value is not an Integer.
         */
        public final int getIntOr(String key, int defaultValue) {
            try {
                defaultValue = getInt(key);
            } catch (NullPointerException ex) {
            } catch (ClassCastException ex) {
            }

            return defaultValue;
        }

        public final void put(String key, int value) {
            this.values.put(key, Integer.valueOf(value));
        }
    }
    /**
     * Gate for automatic retries; returns true here, and when it is false errorListener finishes
     * the activity on the third and later errors.
     */
    protected boolean canRetry(){
        return true;
    }
    /**
     * Consecutive error count; errorListener increments it, and infoListener clears it when
     * rendering starts or buffering ends.
     */
    private volatile int errorCount=0;
    public void showError2(String errorMsg){
    }
    public IMediaPlayer.OnErrorListener errorListener=new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp,  int framework_err, int impl_err) {
                lastPosition=player.getCurrentPosition();
                // Only codes -2 and -875574520 set fatal; every other code is treated as
                // retryable.
                boolean fatal=false;
                switch (impl_err) {
                    case -111:
                        showError2("Connection refused !");
                        break;
                    case -110:
                        showError2("Connection timeout !");
                        break;
                    case -2:
                        fatal=true;
                        showError2("Invalid URL !");
                        break;
                    case -5:
                        showError2("Network IO Error !");
                        break;
                    case -875574520:
                        fatal=true;
                        showError2("404 resource not found !");
                        break;
                    case -2002:
                        showError2("Read frame timeout !");
                        break;
                    case -11:
                        showError2("Stream disconnected !");
                        break;
                    case -2001:
                        showError2("Prepare timeout !");
                        break;
                    case -541478725:
                        showError2("Empty playlist !");
                        break;
                    default:
                        showError2("unknown error !");
                }

                errorCount++;

            // Example with canRetry true: the first non-fatal error queues a reset after 500 ms
            // plus a loading message after three minutes, the second queues another reset after
            // 500 ms, the third queues only a reset after 30 s, and the fourth and later do
            // nothing until infoListener clears the count.
            if(errorCount==3){
                if(canRetry()){
                    handler4.removeMessages(3);
                    handler4.sendEmptyMessageDelayed(3, 30*1000);
                }else
                {
                    ApplicationUtil.showToast(getString(com.teltano.loochadroid.college.R.string.video_live_fail));
                    finish();
                }
            }else if(errorCount>3){
                if(!canRetry()){
                    ApplicationUtil.showToast(getString(com.teltano.loochadroid.college.R.string.video_live_fail));
                    finish();
                }
            }else if(fatal){
                ApplicationUtil.showToast(getString(com.teltano.loochadroid.college.R.string.video_live_fail));
                finish();
            }else{
                // The prepare animation is queued after 15 s; infoListener cancels it if rendering
                // starts or buffering ends first.
                handler4.sendEmptyMessageDelayed(4, 15*1000);
                if(canRetry()){
                    getPresenter().setLoading(false);
                }
                if(errorCount<3){
                    // Removing the pending what-3 message first keeps only one reset queued.
                    handler4.removeMessages(3);
                    handler4.sendEmptyMessageDelayed(3, 500);
                }
                if(canRetry() && errorCount==1){
                    // Only the first error queues the three-minute loading message, and any later
                    // info event cancels it.
                    handler4.removeMessages(1);
                    handler4.sendEmptyMessageDelayed(1, 3*60*1000);
                }
            }

            return true;
        }
    };
    /**
     * Codes: 0 hides the cover images, 1 and 2 turn presenter loading on and off unless
     * recommendDialog is showing, 3 resets the player, and 4 starts the prepare animation. The
     * no-argument Handler binds to the looper of the thread that constructs the activity, so all
     * of these run there.
     */
    Handler handler4=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://hide covers
                    if(mainImage.getVisibility()!=View.GONE){
                        mainImage.setVisibility(View.GONE);
                    }
                    if(comeAcrossCover.getVisibility()!=View.GONE){
                        comeAcrossCover.setVisibility(View.GONE);
                    }
                    break;
                case 4 :
                    mediaPrepareView.startAnimation();
                    break;
                case 3:
                    resetPlayer2();
                    break;
                case 1:
                    if(recommendDialog!=null && recommendDialog.isShowing()){
                        break;
                    }else{
                        getPresenter().setLoading(true);
                    }
                    break;
                case 2:
                    if(recommendDialog!=null && recommendDialog.isShowing()){
                        break;
                    }else{
                        getPresenter().setLoading(false);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public IMediaPlayer.OnInfoListener infoListener=new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp,  int arg1,  int arg2) {
            // Every info event cancels the pending three-minute loading message, whatever its
            // code.
            handler4.removeMessages(1);
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Playback is moving again: pending animation and loading-off messages are
                    // cancelled, and errorCount is cleared so the next error starts the retry
                    // sequence from one.
                    handler4.removeMessages(4);
                    errorCount=0;
                    mediaPrepareView.stopAnimation();
                    handler4.removeMessages(2);
                    if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Only rendering start hides the covers; the end of buffering leaves them
                        // as they are.
                        handler4.sendEmptyMessage(0);
                    }
                    if(canRetry()){
                        if(recommendDialog!=null && recommendDialog.isShowing()) {
                            recommendDialog.dismiss();
                        }
                    }
                    if(isPaused() && useLiveController){
                        liveController.stop();
                    }

                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Buffering start queues the animation after 10 s and, when retries are
                    // allowed, the loading-off message after 3 s; both are cancelled if buffering
                    // ends first.
                    handler4.sendEmptyMessageDelayed(4, 10*1000);
                    if(canRetry()){
                        handler4.sendEmptyMessageDelayed(2, 3*1000);
                    }
                    if(isPaused() && useLiveController){
                        liveController.start();
                        // Example: high with a nonempty midUrl becomes mid and the timestamp is
                        // recorded; mid with a nonempty lowUrl becomes low; at low, or with no
                        // lower url, break leaves the switch without a reset.
                        if(liveController.shouldChangeCodeRate()){
                            // step the stream quality down one level, if that level has a url
                            if(highLabel.equals(quality) && !TextUtils.isEmpty(midUrl)){
                                quality=midLabel;
                                liveController.recordTimestamp();
                            }else if(midLabel.equals(quality) && !TextUtils.isEmpty(lowUrl)){
                                quality=lowLabel;
                            }else{
                                break;
                            }
                            // stopPlayer queues resetPlayer2, which reads the new label through
                            // setDataSourceByQuality.
                            stopPlayer();
                        }
                    }

                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public IMediaPlayer.OnCompletionListener completionListener=new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            onPlaybackComplete();
        }
    };
    /**
     * Completion only turns the presenter's loading state off; nothing here reopens the stream.
     */
    public void onPlaybackComplete(){
        getPresenter().setLoading(false);
    }
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener=new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {


        }
    };
    /**
     * A zero width or height is ignored; any other size goes to surfaceView as a Point.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener=new IMediaPlayer.OnVideoSizeChangedListener() {
        @RequiresApi(api = 11)
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, final int width, final int height, int sarNum, int sarDen) {
            if(!(width== 0 || height == 0))
                    surfaceView.setDisplayChanged(new Point(width, height));
        }
    };

    /**
     * Gate for every rate-control call; since isPaused() returns true in this class, this flag
     * alone decides them.
     */
    private boolean useLiveController=false;
    @Override
    public Object getExtra(){
        return player;
    }
    @Override
    public boolean isPaused(){
        return true;
    }
    @Override
    public void finish() {
        getPresenter().showShare();
        super.finish();


    }

    @Override
    protected int getPublishLayoutRes() {
        return R.layout.layout_live_publish_contain;
    }

    @Override
    protected void onDestroy() {
        if(isPaused() && useLiveController)
            liveController.reset();
        // stop() runs now, while release() and clearing the field run later on the pool thread.
        releasePlayer(true);
        if(handler4!=null){
            // Clears every delayed message, including the 30 s reset and the three-minute loading
            // message, so none runs after destruction.
            handler4.removeCallbacksAndMessages(null);
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
        super.onDestroy();

        //unregister for Native crash
        NativeCrashHandler.getInstance().unregisterForNativeCrash();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts an existing player when a source is known, then calls the base class
        // resetPlayer.
        if(isPaused() && (uri!=null || !TextUtils.isEmpty(url)) && player!=null){
            player.start();
        }
        resetPlayer();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();

    }


}
