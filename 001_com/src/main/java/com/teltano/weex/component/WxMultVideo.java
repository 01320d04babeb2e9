/*
 * Embeds a video player in a Weex page, playing an optional list of ad clips before the chosen
 * stream of an episode and reporting back through fired events such as play_finish, play_error and
 * play_exited. play() runs ads then video as one chain via playUrl and onCompletion, while
 * playAdList and playVideoContent let the script advance step by step, each optionally preceded by
 * a Baidu preroll ad. m3u8 and multi-segment streams are first built into a local file on a worker
 * thread, and the main-thread handler resumes only if the build token still matches mCurrentUrl.
 * Lifecycle hooks pause, resume, release the player and register for EventBus events.
 */
package com.teltano.weex.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdContext;
import com.baidu.mobads.interfaces.IXAdManager;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.cachebean.VideoAd;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.BaseEvent;
import com.teltano.loochadroid.model.CacheVideoEvent;
import com.teltano.loochadroid.model.server.campus.EpisodeInfo;
import com.teltano.loochadroid.model.server.campus.VideoData;
import com.teltano.loochadroid.model.server.campus.VideoStream;
import com.teltano.loochadroid.nicevideoplayer.EpisodeListener;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.PlayerUtils;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.GsonHolder;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.loochadroid.video.MultiPlayerController;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.utils.ToastCompat;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class WxMultVideo extends WXVContainer implements EpisodeListener,IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener{
    private VideoData mVideoData;
    private NiceVideoPlayer mPlayer;
    private MultiPlayerController mController;
    private int mEpisode;
    private String mTVId;
    private String mName;
    private String mImg;
    private String mTvType;
    private int mEpisodeCount;
    /**
     * Set once commonPlay starts a non-ad source; playUrl then treats its next call as the end of
     * the video and fires play_finish instead of starting playback again.
     */
    private boolean isVideoPlayed;
    /**
     * Quality chosen for offline caching; reset to empty when setInfo sees a new series id, and
     * preferred over the data's cacheQuality when telling the controller its cache default.
     */
    private String mStorageQulity;
    /**
     * Definition the viewer picked; kept across episodes of the same series and re-applied in
     * setVideoContent when the new stream map contains it.
     */
    private String mSelectedDefinit;
    /**
     * Episode serial number as text, empty when no video data is loaded; part of the
     * saved-progress key and compared in playEpisode.
     */
    private String mSNo;
    private String mOriginUrl;
    /**
     * Source last handed to the player, or a build_N token while a local file is being built;
     * completions and build results are ignored unless they match it.
     */
    private String mCurrentUrl;
    private List<VideoAd> mVideoAds;

    /**
     * False for the automatic ad-then-video chain started by play(); true when the script drives
     * playAdList and playVideoContent separately, in which case each finished part fires
     * play_finish instead of chaining on.
     */
    private boolean mIsPlayByStep = false;
    /**
     * Whether the player was playing at the last pause, so resuming only restarts playback that
     * was actually running.
     */
    private boolean mNeedAutoPlay = false;
    private boolean isLocalCache = false;

    /**
     * Set when the Baidu preroll ends or fails so the re-entered play methods skip it; cleared by
     * setVideoContent for each new video.
     */
    private boolean baiduPlayed = false;

    //百度广告sdk相关
    private IXAdManager mBaiduAdManager = null;
    /**
     * Created once by initBaiduAdSDK; while it exists the lifecycle hooks forward the activity
     * state to the ad SDK.
     */
    private IXAdContext mBaiduAdContext = null;

    public WxMultVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // Wires the controller's episode actions and the player's completion and error callbacks
        // back into this component; the player itself is returned as the host view.
        mPlayer = new NiceVideoPlayer(context);
        mController = new MultiPlayerController(context);
        mController.setPlayDirect(true);
        mPlayer.setSinglePlayer(false);
        mPlayer.setController(mController);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mController.setOnPlayerActionListener(this);
        // A registration failure, such as EventBus refusing an object already registered, is only
        // logged and does not stop view creation.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        mPlayer.registerOrientationSensor(getContext());
        // Set through a static setter on NiceVideoPlayer rather than on mPlayer.
        NiceVideoPlayer.setOnScreenChangeListener(this::onScreenModeChanged);
        return mPlayer;
    }
    /**
     * Only mode 10 is reported to the script; every other screen mode change is ignored.
     */
    void onScreenModeChanged(int mode){
        switch (mode){
            //退出全屏
            case 10:{
                Map<String,Object> data = new HashMap<>();
                fireEvent("play_exit_full_screen",data);
                break;
            }
        }
    }
    @WXComponentProp(name = "episodeCount")
    public void setEpisodeCount(int count){
        mEpisodeCount = count;
    }
    @JSMethod(uiThread = true)
    public void play(Map<String,String> infos){
        // Info, ads and video data are loaded in this order before playUrl runs; setInfo must come
        // before setVideoContent changes mSNo so the outgoing episode's position is saved under
        // its own key.
        mIsPlayByStep = false;
        setInfo(infos);
        setAdList(infos.get("ad"));
        setVideoContent(infos.get("video"));
        this.isVideoPlayed = false;
        this.mUseFilePath = false;
        playUrl();
    }
    /**
     * For example series id 42 and episode serial 3 give SAVE_42_3; a null series id yields
     * SAVE_null_3.
     */
    private String getSaveProgressKey(){
        return "SAVE_" + mTVId + "_" + mSNo;
    }
    /**
     * Asks the script to load another episode and puts the player into state 0, as after a
     * finished video.
     */
    public void playSelectEpisode(String sNo){
        Map<String,Object> data = new HashMap<>();
        data.put("sNo",sNo);
        fireEvent("play_select",data);
        if(mPlayer != null) {
            mPlayer.setPlayerState(0);
        }
    }
    @Override
    public void playReloadEpisode(String sNo){
        Map<String,Object> data = new HashMap<>();
        data.put("sNo",sNo);
        fireEvent("reload_video",data);
    }
    @JSMethod(uiThread = true)
    public void playAll() {
        if(mPlayer != null) {
            mPlayer.setPlayerState(9);
        }
    }
    @JSMethod(uiThread = true)
    public void currentTimeCallback(JSCallback callback){
        // Reports 0 when there is no player.
        long currentTime = 0;
        if(mPlayer != null){
            currentTime = mPlayer.getCurrentPosition();
        }
        Map<String,Object> data = new HashMap<>();
        data.put("current_time",currentTime);
        callback.invoke(data);
    }
    /**
     * For video the event carries the current serial number, or 0 when no data is loaded, and
     * resets the player state; for an ad only the type is sent.
     */
    public void playFinish(boolean isVideo){
        Map<String,Object> data = new HashMap<>();
        if(isVideo){
            data.put("sNo",mVideoData != null? mVideoData.sNo:0L);
            data.put("ptype","video");
            if(mPlayer != null){
                mPlayer.setPlayerState(0);
            }
        }else{
            data.put("ptype", "ad");
        }
        fireEvent("play_finish",data);
    }
    /**
     * Each call advances the automatic chain by one step: before the video has played it parses
     * the stream and plays the first ad if any remain, otherwise the video; once isVideoPlayed is
     * set it fires play_finish. Example: one ad and a single-URL stream give ad, completion,
     * video, completion, play_finish. When parseVideo starts a file build this returns at once and
     * the handler calls back later.
     */
    private void playUrl() {
        if (!this.isVideoPlayed && mPlayer != null) {
            Pair<Boolean,Map<String,Object>> parseResult = parseVideo();
            // first is true only while a background build is pending, and then nothing else is
            // done here.
            if(!parseResult.first) {
                Map<String,Object> tempData = parseResult.second;
                String title = (String) tempData.get("title");
                String currentUrl = (String) tempData.get("currentUrl");
                boolean completed = (boolean) tempData.get("parseResult");
                Map<String, String> urlMap = (Map<String, String>) tempData.get("header");
                // A stream that could not be resolved sends the viewer to the origin page or shows
                // a toast.
                if (!completed) {
                    parseErrorToJump();
                } else {
                    boolean existAd = false;
                    if (this.mVideoAds != null && !this.mVideoAds.isEmpty()) {
                        existAd = true;
                        //重置广告状态,广告播放完毕后再触发播放视频的事件
                        currentUrl = this.mVideoAds.get(0).url;
                        this.isVideoPlayed = false;
                        urlMap.clear();
                        completed = true;
                    }
                    mCurrentUrl = currentUrl;
                    if (completed) {
                        commonPlay(title, urlMap, existAd);
                    }
                }
            }
        } else {
            playFinish(true);
        }
    }
    /**
     * With an origin URL the player is released, that page is opened and the hosting activity is
     * closed; without one only a parse-failure toast is shown.
     */
    private void parseErrorToJump(){
        if(!TextUtils.isEmpty(mOriginUrl)){
            if(mPlayer != null) {
                mPlayer.release();
            }
            LoochaNavigation.openWebPage(getContext(),null,mOriginUrl);
            if(getContext() instanceof Activity){
                ((Activity)getContext()).finish();
            }
        }else{
            ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.str_parse_fail), Toast.LENGTH_SHORT, 1);
        }
    }
    /**
     * extra is sent as text in message, and url is the player's data source at the time of the
     * failure.
     */
    private void playError(String type,int errorCode,String error,String currentUrl){
        Map<String,Object> data = new HashMap<>();
        data.put("type",type);//"video" or "ad"
        data.put("code",errorCode);
        data.put("message",error);
        data.put("url",currentUrl);
        fireEvent("play_error",data);
    }
    /**
     * Resolves the stream named by defaultType. first is true when a background build was started
     * instead, with an empty map; otherwise second holds title, currentUrl, parseResult and
     * header, parseResult being true only for a non-empty single URL or, after a build, an
     * existing local file. No data, no streams or an unknown defaultType return false with
     * parseResult false.
     */
    private Pair<Boolean,Map<String,Object>> parseVideo(){
        boolean completed = false;
        String currentUrl = null;
        String title = null;
        Map<String, String> header = new HashMap<>();
        Map<String, Object> returnData = new HashMap<String, Object>();
        if(mVideoData != null && mVideoData.streams != null && !mVideoData.streams.isEmpty()){
            //解析视频数据
            title = mVideoData.title;
            VideoStream stream = mVideoData.streams.get(mVideoData.defaultType);
            if(stream != null){
                // mUseFilePath is set by the handler once a build finishes, so this second pass
                // plays the built file instead of building again.
                if(!mUseFilePath){
                    // A non-empty m3u8 address takes priority over the src list.
                    if (!TextUtils.isEmpty(stream.m3u8)) {
                        //m3u8:在后台生成本地文件后再播放
                        mCurrentUrl = "build_" + (++mFileBuildSeq);
                        ThreadPools.ThreadPool.getHighInstance().execute(new FileBuildTask(this, mCurrentUrl, stream.m3u8,
                                null, null));
                        return new Pair<>(true, returnData);
                    } else {
                        List<String> urls = stream.src;
                        // A null or empty src list leaves completed false.
                        if (urls != null && !urls.isEmpty()) {
                            // A single URL plays directly; two or more are joined with their
                            // durations from stream.time into one local file.
                            if (urls.size() == 1) {
                                //只有一段视频连接
                                currentUrl = urls.get(0);
                                completed = !TextUtils.isEmpty(currentUrl);
                            } else {
                                //多段url,需要拼合file然后使用file协议播放
                                mCurrentUrl = "build_" + (++mFileBuildSeq);
                                ThreadPools.ThreadPool.getHighInstance().execute(
                                        new FileBuildTask(this, mCurrentUrl, null, urls, stream.time));
                                return new Pair<>(true, returnData);
                            }
                        }
                    }
                } else {
                    currentUrl = mFilePathUrl;
                    // The built path only counts when it is non-empty and names an existing file.
                    completed = !TextUtils.isEmpty(currentUrl) && new File(currentUrl).exists();
                }
                // Headers are copied into a fresh map, so commonPlay can edit them without
                // touching the stream.
                if (stream.header != null && !stream.header.isEmpty()) {
                    header.putAll(stream.header);
                }
            }
        }
        returnData.put("title",title);
        returnData.put("currentUrl",currentUrl);
        returnData.put("parseResult",completed);
        returnData.put("header",header);
        return new Pair<>(false, returnData);
    }
    @JSMethod(uiThread = true)
    public void setInfo(Map<String,String> info){
        boolean saveProgress = false;
        // Saving is skipped unless a series id and a positive episode were already set, a video
        // has started and the player is playing; it runs before mTVId changes so the key still
        // names the outgoing episode.
        if(mTVId != null && mEpisode > 0){
            saveProgress = true;
        }
        //使用最新的集数信息.也造成了最后一个页面设置的集数信息有效
        mEpisode = ConvertUtil.stringToInt(info.get("episode"),1);
        String tvId = info.get("id");
        if(saveProgress && isVideoPlayed && mPlayer != null){
            try{
                if(mPlayer.isPlaying()){
                    PlayerUtils.savePlayPosition(getContext(),getSaveProgressKey(),mPlayer.getCurrentPosition());
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // A different series id clears the stored and selected qualities so choices do not carry
        // into another series; the type is only read on such a change.
        if(!TextUtils.equals(tvId,mTVId)){
            mStorageQulity = "";
            mSelectedDefinit = "";
            mTVId = tvId;
            mTvType = info.get("type");
        }
        mOriginUrl = info.get("origin_url");
        mImg = info.get("cover");
        mName = info.get("name");
        mController.setInfo(info);
        // Locally cached playback is forced into full screen with the fullscreen toggle hidden and
        // automatic rotation turned off.
        isLocalCache = ConvertUtil.stringToBoolean(info.get("is_local"));
        mPlayer.setCanAutoLandSpacePortrait(!isLocalCache);
        if(isLocalCache){
            mController.setFullscreenVisibility(View.GONE);
            mPlayer.enterFullScreen();
        }
    }
    /**
     * Replaces the ad list from a JSON array of objects with url, click and duration; entries
     * without a url or with a non-positive duration are dropped. An empty or null argument, or a
     * parse failure before any entry, leaves the list null, so no ads play.
     */
    @JSMethod(uiThread = true)
    public void setAdList(String adList){
        mVideoAds = null;
        if(!TextUtils.isEmpty(adList)){
            try{
                List<Map<String,Object>> list = GsonHolder.getGson().fromJson(adList,List.class);
                if(list != null && !list.isEmpty()){
                    mVideoAds = new ArrayList<>();
                    for(Map<String,Object> object:list){
                        Object url = object.get("url");
                        Object click = object.get("click");
                        Object duration = object.get("duration");
                        VideoAd videoAd = new VideoAd(url != null? url.toString():null,
                                click != null?click.toString():null,
                                duration != null?duration.toString():null);
                        if(!TextUtils.isEmpty(videoAd.url) && videoAd.duration > 0){
                            mVideoAds.add(videoAd);
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            AppLogger.debug("updateProgress",new Object[]{"adList => " + adList});
        }
    }
    /**
     * The cache default sent to the controller prefers mStorageQulity, then cacheQuality, then
     * defaultType. The playback definition keeps the earlier choice when the new streams contain
     * it, else adopts the data's default as the new choice. Example: chosen 720 with streams 480
     * and 720 sets defaultType 720; with only 480 the default stays 480 and is recorded.
     */
    @JSMethod(uiThread = true)
    public void setVideoContent(String videoContent){
        baiduPlayed = false;
        mVideoData = !TextUtils.isEmpty(videoContent)? (VideoData) JsonUtil.getObject(videoContent,VideoData.class):null;
        //存在离线的清晰度.优先使用缓存清晰度或者离线清晰度
        if(mVideoData != null){
            final String defaultType;
            if(!TextUtils.isEmpty(mStorageQulity)){
                defaultType = mStorageQulity;
            }else{
                defaultType = TextUtils.isEmpty(mVideoData.cacheQuality)?mVideoData.defaultType:mVideoData.cacheQuality;
            }
            mController.setCacheDefaultType(defaultType);
            if(mVideoData.streams != null){
                if(!TextUtils.isEmpty(mSelectedDefinit) && mVideoData.streams.get(mSelectedDefinit) != null){
                    //已经存在选择过的清晰度
                    mVideoData.defaultType = mSelectedDefinit;
                }else{
                    //记录当前默认清晰度
                    mSelectedDefinit = mVideoData.defaultType;
                }
            }
        }
        // The serial is taken after parsing so getSaveProgressKey now names the new episode.
        mSNo = mVideoData != null?String.valueOf(mVideoData.sNo):"";
        mController.setVideoContent(mVideoData);
    }
    /**
     * Step-mode entry for ads: the Baidu preroll runs first when the data asks for it and it has
     * not run for this video, and its end re-enters through playMainVideo. Otherwise the first ad
     * starts with the whole list as the player's playlist, or play_finish with type ad fires at
     * once when there are none.
     */
    @JSMethod(uiThread = true)
    public void playAdList(){
        if(this.mVideoData != null && ConvertUtil.returnBoolean(this.mVideoData.loadBaiduAds) && !baiduPlayed){
            initBaiduAdSDK();
        }else {
            mIsPlayByStep = true;
            this.isVideoPlayed = false;
            boolean existAd = false;
            if (this.mVideoAds != null && !this.mVideoAds.isEmpty()) {
                existAd = true;
                //重置广告状态,广告播放完毕后再触发播放视频的事件
                mCurrentUrl = this.mVideoAds.get(0).url;
                commonPlay(null, new HashMap<String, String>(), existAd);
            }else{
                playFinish(false);
            }
        }
    }
    /**
     * Step-mode entry for the video, likewise preceded once by the Baidu preroll. An error status
     * stops here: -1004 returns silently, any other non-zero code goes to parseErrorToJump.
     */
    @JSMethod(uiThread = true)
    public void playVideoContent(){
        if(this.mVideoData != null && ConvertUtil.returnBoolean(this.mVideoData.loadBaiduAds) && !baiduPlayed){
            initBaiduAdSDK();
        }else{
            mIsPlayByStep = true;
            this.isVideoPlayed = false;
            this.mUseFilePath = false;
            if (mVideoData != null && this.mVideoData.error != null && this.mVideoData.error.statusCode != 0){
                if (this.mVideoData.error.statusCode != -1004){
                    parseErrorToJump();
                }
                return;
            }
            playVideoInner();
        }
    }
    /**
     * Plays the parsed stream directly, without ads; when a file build was started the handler
     * calls back here once it finishes.
     */
    private void playVideoInner(){
        Pair<Boolean,Map<String,Object>> parseResult = parseVideo();
        if(!parseResult.first) {
            Map<String, Object> tempData = parseResult.second;
            String title = (String) tempData.get("title");
            mCurrentUrl = (String) tempData.get("currentUrl");
            boolean completed = (boolean) tempData.get("parseResult");
            Map<String, String> header = (Map<String, String>) tempData.get("header");
            if (completed) {
                commonPlay(title, header, false);
            } else {
                parseErrorToJump();
            }
        }
    }
    /**
     * Starts mCurrentUrl. For the video it marks it played, clears the file flag, uses player type
     * 222 only when the origin URL contains the checked site name and the Host header does not
     * name the checked host, drops Host, and fills #DATA_TIME# placeholders with current epoch
     * milliseconds. Ads use source type 101 and video 100; onError compares playType with 101 to
     * tell failures apart.
     */
    private void commonPlay(String title, Map<String, String> header, boolean isAd) {
        mPlayer.setPlayerType(111);
        if(!isAd) {
            this.isVideoPlayed = true;
            this.mUseFilePath = false;
            //进行播放操作
            boolean useCloudApi = false;
            if (header.containsKey("Host")) {
                useCloudApi = header.get("Host").contains("tx.acgvideo.com");
                header.remove("Host");
            }
            if (!TextUtils.isEmpty(mOriginUrl)
                    && mOriginUrl.contains("bilibili")
                    && !useCloudApi) {
                //bilibili 直接使用
                mPlayer.setPlayerType(222);
            }
            for (String key : header.keySet()) {
                String v = header.get(key);
                if (v.contains("#DATA_TIME#")) {
                    header.put(key, v.replace("#DATA_TIME#", String.valueOf(new Date().getTime())));
                }
            }
        }

        // The formatted title with the origin URL is only built when a title exists, so ads, which
        // pass null, get none.
        String weexTitle = !TextUtils.isEmpty(title) ? getContext().getString(R.string.str_weex_video_title_url, mOriginUrl) : null;
        mController.setTitle(title);
        mController.setTitle(weexTitle,mOriginUrl);
        mPlayer.setDataSourceAndPlay(mCurrentUrl, header,
                isAd?101 : 100);
        // The playlist maps each ad URL to its duration in list order; a URL repeated in the list
        // keeps its first position with the last duration.
        if (isAd && this.mVideoAds != null) {
            int mVideoAdsCount = this.mVideoAds!=null ? this.mVideoAds.size() : 0;
            Map<String,Integer> adList = new LinkedHashMap<String,Integer>();
            for (int i=0; i < mVideoAdsCount; i++) {
                String url = this.mVideoAds.get(i).url;
                Integer duration = this.mVideoAds.get(i).duration;
                if (!TextUtils.isEmpty(url) && ConvertUtil.returnInt(duration) > 0) {
                    adList.put(url, duration);
                }
            }
            mPlayer.setPlaylist(adList);
        }
        // The key is set for ads and video alike, from the current series and episode.
        mPlayer.setSavedProgressKey(getSaveProgressKey());
    }

    @JSMethod(uiThread = true)
    public void pause(){
        if(mPlayer != null){
            // Remembered so resume and onActivityResume only restart what was playing.
            mNeedAutoPlay = mPlayer.isPlaying();
            mPlayer.pausePlayback();
        }
    }
    @JSMethod(uiThread = true)
    public void resume(){
        if(mNeedAutoPlay && mPlayer != null){
            mPlayer.resumePlayback();
        }
    }

    @Override
    public void onActivityResume() {
        // Mirrors resume(), then forwards the state to the Baidu ad context if one exists.
        if(mNeedAutoPlay && mPlayer != null){
            mPlayer.resumePlayback();
        }
        super.onActivityResume();
        if(mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.RESUME);
        }
    }

    @Override
    public void onActivityPause() {
        if(mPlayer != null){
            mNeedAutoPlay = mPlayer.isPlaying();
            mPlayer.pausePlayback();
        }
        super.onActivityPause();
        if(mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.PAUSE);
        }
    }

    /**
     * Listeners, the orientation sensor and the ads are detached only while the player's
     * completion listener is still this component; the player is released and its progress key
     * cleared regardless.
     */
    @SuppressWarnings("WrongConstant")
    @Override
    public void onActivityDestroy() {
        if(mPlayer != null) {
            if(mPlayer.getOnCompletionListener() == this) {
                mPlayer.setOnCompletionListener(null);
                mPlayer.setOnErrorListener(null);
                mPlayer.unregisterOrientationSensor();
                mVideoAds = null;
            }
            mPlayer.release();
            mPlayer.setSavedProgressKey("");
        }
        EventBus.getDefault().unregister(this);
        super.onActivityDestroy();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if(mPlayer != null){
            if(mVideoAds != null && !mVideoAds.isEmpty()){
                mVideoAds.clear();
                if(mIsPlayByStep){
                    mIsPlayByStep = true;
                    isVideoPlayed = false;
                    playFinish(false);
                }
            }else{
                if(mIsPlayByStep){
                    playFinish(true);
                }
            }
            if(!mIsPlayByStep && TextUtils.equals(mp.getDataSource(),mCurrentUrl)){
                playUrl();
            }
        }
    }

    /**
     * For local cache in full screen, back pauses, posts the page-finish event and leaves full
     * screen; otherwise it leaves full or tiny screen first. play_exited with the position fires
     * only from normal screen, before the default back handling.
     */
    @Override
    public boolean onActivityBack() {
        if(mPlayer != null){
            if(isLocalCache){
                if(mPlayer.isFullScreen()) {
                    mPlayer.pausePlayback();
                    EventBus.getDefault().post("event_weex_page_finish");
                    return mPlayer.exitFullScreen();
                }
            }else {
                if (mPlayer.isFullScreen()) {
                    return mPlayer.exitFullScreen();
                } else if (mPlayer.isTinyScreen()) {
                    return mPlayer.exitTinyScreen();
                }
            }
            if(mPlayer.isNormalScreen()) {
                long current = mPlayer.getCurrentPosition();
                Map<String,Object> data = new HashMap<>();
                data.put("current_time", current);
                fireEvent("play_exited", data);
            }
        }
        return super.onActivityBack();
    }
    /**
     * play_exited is only sent once a video, not just an ad, has started. A non-wifi notice
     * withdraws consent to cache over mobile data, so cacheEpisodes asks again; the wifi notice
     * and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        switch (event){
            case "event_weex_page_finish":{
                if(mPlayer != null && isVideoPlayed){
                    long current = mPlayer.getCurrentPosition();
                    Map<String,Object> data = new HashMap<>();
                    data.put("current_time", current);
                    fireEvent("play_exited", data);
                }
                break;
            }
            case "event_network_state_not_wifi":{
                CampusSettings.mobileNetworkCacheAllowed = false;
                break;
            }
            case "event_network_state_wifi":
            default:{
                break;
            }
        }
    }
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if(mPlayer.playType == 101){
            //广告播放失败
            playError("ad",what,String.valueOf(extra),mp.getDataSource());
        }else{
            //视频播放失败
            playError("video",what,String.valueOf(extra),mp.getDataSource());
        }
        return false;
    }

    @Override
    public void playEpisode(String sNo) {
        if(!TextUtils.equals(mSNo,sNo)){
            playSelectEpisode(sNo);
        }
    }

    @Override
    public void playNextEpisode(String sNo) {
        playFinish(true);
    }

    /**
     * The choice is recorded even when the data has no such stream, and the video is replayed from
     * the parsed default either way; playVideoInner plays no ads.
     */
    @Override
    public void selectedDefinition(String definiton) {
        //切换视频清晰度.
        mSelectedDefinit = definiton;
        if(mVideoData != null && mVideoData.streams != null && !TextUtils.isEmpty(mSelectedDefinit)){
            VideoStream stream = mVideoData.streams.get(mSelectedDefinit);
            if(stream != null){
                mVideoData.defaultType = mSelectedDefinit;
            }
            mController.setVideoContent(mVideoData);
        }
        playVideoInner();
    }
    /**
     * Local file written by the last accepted build.
     */
    String mFilePathUrl;
    /**
     * Bound to the main looper so build results change state and start playback on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //处理m3u8或者converfile完毕
                case 10000:
                    Bundle b = msg.getData();
                    String currentUrl = b.getString("currentUrl");
                    // Stale builds are dropped: if build_1 and then build_2 were started,
                    // mCurrentUrl is build_2 and only that result is used.
                    if (TextUtils.equals(currentUrl, WxMultVideo.this.mCurrentUrl)) {
                        WxMultVideo.this.mFilePathUrl = b.getString("filePath");
                        WxMultVideo.this.mUseFilePath = true;
                        // Automatic mode before the video has played continues via playUrl, which
                        // may still play ads first; otherwise the file plays directly.
                        if (!WxMultVideo.this.mIsPlayByStep && !WxMultVideo.this.isVideoPlayed) {
                            playUrl();
                        } else {
                            playVideoInner();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    boolean mUseFilePath = false;
    /**
     * Counter behind build_N tokens, incremented before each build so successive tokens differ.
     */
    int mFileBuildSeq = 0;

    /**
     * Builds a local playable file off the main thread. The component is held weakly, so a pending
     * task does not keep it alive, and a result arriving after it was collected is dropped.
     */
    static class FileBuildTask implements Runnable {
        WeakReference<WxMultVideo> videoRef;
        String m3u8Url;
        List<String> srcUrls;
        List<Integer> durations;
        String currentUrl;

        public FileBuildTask(WxMultVideo mWxPlayer, String currentUrl, String url,
                             List<String> urls, List<Integer> durations) {
            this.m3u8Url = url;
            this.srcUrls = urls;
            this.durations = durations;
            this.currentUrl = currentUrl;
            videoRef = new WeakReference<WxMultVideo>(mWxPlayer);
        }

        @Override
        public void run() {
            // The m3u8 file is built when an address was given; otherwise the segment URLs and
            // durations are concatenated.
            String filePath = TextUtils.isEmpty(m3u8Url) ? buildFfconcatFile(srcUrls, durations) : buildM3u8File(m3u8Url);
            if (videoRef.get() != null) {
                videoRef.get().fileThreadFinished(filePath, currentUrl);
            }
        }

        private String buildM3u8File(String url2) {
            //这是耗时操作
            return FileUtils.getM3u8File(url2);
        }

        private String buildFfconcatFile(List<String> urls1, List<Integer> durations1) {
            //这是耗时操作
            return FileUtils.getFfconcatFile(urls1, durations1);
        }

    }

    /**
     * Runs on the worker thread and only posts message 10000 with the path and the token to the
     * main handler.
     */
    private void fileThreadFinished(String path, String currentUrl) {
        Message msg = new Message();
        msg.what = 10000;
        Bundle data = msg.getData();
        data.putString("filePath", path);
        data.putString("currentUrl", currentUrl);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    @JSMethod(uiThread = true)
    public void setEpisodes(String episodes){
        List<EpisodeInfo> infos = JSONArray.parseArray(episodes,EpisodeInfo.class);
        mController.setEpisodes(infos);
    }
    /**
     * Only updates the controller; mStorageQulity changes through setCacheQuality.
     */
    @JSMethod(uiThread = true)
    public void setStorageQuality(String quality){
        mController.setCacheDefaultType(quality);
    }
    @JSMethod(uiThread = true)
    public void refreshState(String needPause){
        // Pauses only for the value 1; any other value leaves playback as it is.
        if(TextUtils.equals(needPause,"1")){
            if(mPlayer != null && mPlayer.isPlaying()){
                mPlayer.pausePlayback();
            }
        }
    }
    /**
     * Runs off the UI thread; the quality is null before anything is stored and empty right after
     * a series change.
     */
    @JSMethod(uiThread = false)
    public void getStorageQuality(JSCallback callback){
        Map<String,Object> data = new HashMap<>();
        data.put("quality",mStorageQulity);
        callback.invoke(data);
    }
    @Override
    public void setCacheQuality(String definiton){
        mStorageQulity = definiton;
    }
    /**
     * Queues episodes for offline caching after three checks: with CampusSettings.wifiLoginSuccess
     * set only a notice with a no-op confirm appears; with no network a toast is shown; on a
     * non-wifi connection without prior consent a dialog asks first, and confirming grants consent
     * and caches. Otherwise each episode becomes a CacheVideo with the current series fields and
     * storage quality.
     */
    @Override
    public void cacheEpisodes(List<EpisodeInfo> episodes) {
        if(CampusSettings.wifiLoginSuccess){
            CustomDialog customDialog = new CustomDialog.Builder(getContext())
                    .setMessage(R.string.str_in_china_wifi)
                    .setPositiveButton(R.string.str_confirm, WxMultVideo::onCancelCacheClick)
                    .create();
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }else if (!NetworkUtils.isNetworkConnected(this.getContext())) {
            ToastCompat.makeToast(getContext(),
                    getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.NORMAL).show();
        }else {
            if(!CampusSettings.mobileNetworkCacheAllowed && !NetworkUtils.isWifiConnected(this.getContext())){
                CustomDialog customDialog = new CustomDialog.Builder(getContext())
                        .setMessage(R.string.str_cache_with_rpgs)
                        .setPositiveButton(R.string.str_confirm, (dialog, which) -> onConfirmCacheClick(episodes, dialog, which))
                        .setNegativeButton(com.teltano.loochadroid.vr.R.string.str_cancel,null)
                        .create();
                customDialog.show();
            }else{
                if(episodes != null){
                    List<CacheVideo> cacheVideos = new ArrayList<>();
                    for(EpisodeInfo episodeInfo:episodes){
                        CacheVideo cacheVideo = new CacheVideo();
                        cacheVideo.tvid = mTVId;
                        cacheVideo.name = mName;
                        cacheVideo.vid = episodeInfo.index;
                        cacheVideo.vname = episodeInfo.value;
                        // The index is parsed as a number, with 1 passed as the fallback.
                        cacheVideo.episode = ConvertUtil.stringToInt(episodeInfo.index,1);
                        cacheVideo.episode_type = mTvType;
                        cacheVideo.cover = mImg;
                        cacheVideo.origin_url = episodeInfo.origin_url;
                        cacheVideo.quality = mStorageQulity;
                        cacheVideos.add(cacheVideo);
                    }
                    VideoCacheManager.getInstance().saveVideos(cacheVideos);
                }
            }
        }
    }

    /**
     * Confirm handler of the notice dialog; it does nothing.
     */
    static void onCancelCacheClick(DialogInterface dialog, int which) {

    }

    /**
     * Grants mobile-data caching for later calls, then builds and saves the same CacheVideo
     * records as cacheEpisodes.
     */
    void onConfirmCacheClick(List episodes,DialogInterface dialog, int which) {
        CampusSettings.mobileNetworkCacheAllowed = true;
        if(episodes != null){
            List<CacheVideo> cacheVideos = new ArrayList<>();
            for(EpisodeInfo episodeInfo:(List<EpisodeInfo>)episodes){
                CacheVideo cacheVideo = new CacheVideo();
                cacheVideo.tvid = mTVId;
                cacheVideo.name = mName;
                cacheVideo.vid = episodeInfo.index;
                cacheVideo.vname = episodeInfo.value;
                cacheVideo.episode = ConvertUtil.stringToInt(episodeInfo.index,1);
                cacheVideo.episode_type = mTvType;
                cacheVideo.cover = mImg;
                cacheVideo.origin_url = episodeInfo.origin_url;
                cacheVideo.quality = mStorageQulity;
                cacheVideos.add(cacheVideo);
            }
            VideoCacheManager.getInstance().saveVideos(cacheVideos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheVideoEvent event){
        // Refreshes the cached status shown for the series named in the event.
        if(TextUtils.equals(event.getAction(),"action_cache_wx_video")){
            if(mController != null) {
                mController.refreshEpisodeStatus(event.getTvId());
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event){
        // Closes the hosting activity when the page-close action arrives and the context is an
        // Activity.
        if(TextUtils.equals("action_close_weexpage",event.getAction())){
            if(getContext() instanceof Activity){
                ((Activity)getContext()).finish();
            }
        }
    }
    /**
     * Re-registers for events dropped in onActivityStop, so EventBus events reach this component
     * only while its activity is started.
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
        try {
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.START);
        }
    }

    @Override
    public void onActivityStop() {
        // The player is paused on stop whether or not it was playing, and mNeedAutoPlay is left as
        // the last pause set it.
        if(mPlayer != null){
            mPlayer.pausePlayback();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onActivityStop();
        if(mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.STOP);
        }
    }

    /**
     * Creates the ad context once, bound to the hosting activity and the player's display base
     * sized to the screen width and 0.564 of its height, and registers listeners; every call then
     * submits a new request. Request completion starts the preroll slot, slot start pauses the
     * player, and slot end or error goes to playMainVideo. The cast requires the context to be an
     * Activity.
     */
    private void initBaiduAdSDK(){
        if(mBaiduAdManager == null) {
            mBaiduAdManager = XAdManager.getInstance(getContext().getApplicationContext());
        }
        if(mBaiduAdContext == null) {
            mBaiduAdContext = mBaiduAdManager.newAdContext();
            mBaiduAdContext.setActivity((Activity) getContext());
            mBaiduAdContext.setVideoDisplayBase(mPlayer.getBaiduDisplayBase());
            mBaiduAdContext.setVideoDisplayBaseWidth(LoochaApplication.getScreenWidth());
            mBaiduAdContext.setVideoDisplayBaseHeight((int) (0.564F * LoochaApplication.getScreenHeight()));
            mBaiduAdContext.setAdServerRequestingTimeout(1000);
            mBaiduAdContext.setAdCreativeLoadingTimeout(3000);
            mBaiduAdContext.newPrerollAdSlot(getContext().getString(R.string.baidu_preroll_ad_id), 120, 4);
            mBaiduAdContext.addEventListener("EVENT_ERROR", new IOAdEventListener() {
                @Override
                public void run(IOAdEvent e) {
                    playMainVideo();
                }
            });
            mBaiduAdContext.addEventListener("EVENT_REQUEST_COMPLETE", new IOAdEventListener() {
                @Override
                public void run(IOAdEvent e) {
                    handleAdManagerRequestComplete();
                }
            });
            // 开始播放广告
            mBaiduAdContext.addEventListener("EVENT_SLOT_STARTED", new IOAdEventListener() {
                @Override
                public void run(IOAdEvent e) {
                    if(mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pausePlayback();
                    }
                }
            });
            // 点击广告
            mBaiduAdContext.addEventListener("EVENT_SLOT_CLICKED", new IOAdEventListener() {
                @Override
                public void run(IOAdEvent e) {
                }
            });
            // 广告播放结束
            mBaiduAdContext.addEventListener("EVENT_SLOT_ENDED", new IOAdEventListener() {
                @Override
                public void run(IOAdEvent e) {
                    playMainVideo();
                }
            });

        }
        mBaiduAdContext.submitRequest();
    }

    private void handleAdManagerRequestComplete(){
        mPlayer.showDisplayBase();
        // The slot is looked up by the same resource id used to create it.
        mBaiduAdContext.getSlotById(getContext().getString(R.string.baidu_preroll_ad_id)).start();
    }
    /**
     * Marks the preroll done so the play methods skip it, restores the player's controls, then
     * plays the ad list when ads remain, else the video.
     */
    private void playMainVideo(){
        baiduPlayed = true;
        mPlayer.showControllerOnly();
        if (mVideoAds != null && !mVideoAds.isEmpty()) {
            //视频广告列表
            playAdList();
        } else {
            //视频内容
            playVideoContent();
        }
    }
}
