/*
 * Drives a video player overlay that adds episode picking, stream quality switching, screen
 * locking and episode caching on top of TxVideoPlayerController. The host feeds it through
 * setInfo, setEpisodes, setVideoContent and setCacheDefaultType. setInfo fills the params map,
 * whose "type", "id", "is_local" and "isDownload" keys choose grid or list layouts, single-episode
 * mode and download rights. User choices go back to the host through the EpisodeListener given to
 * setOnPlayerActionListener; the inner adapters' click handlers call that listener rather than
 * changing playback themselves. setInfo should run before setEpisodes, because setEpisodes reads
 * "type" to pick which adapters receive the list.
 */
package com.teltano.loochadroid.video;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.EpisodeInfo;
import com.teltano.loochadroid.model.server.campus.VideoData;
import com.teltano.loochadroid.model.server.campus.VideoStream;
import com.teltano.loochadroid.nicevideoplayer.EpisodeListener;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持选集、清晰度切换和缓存的视频播放控制器
 */

public class MultiPlayerController extends TxVideoPlayerController implements CompoundButton.OnCheckedChangeListener {

    private TextView titleView;//视频标题
    private TextView adTimeView;//广告计时
    private TextView episodesButton;//分集按钮
    private TextView definitionButton;//分辨率按钮
    private ImageView cacheButton;//分集缓存按钮
    private ImageView lockButton;//锁定按钮
    private ImageView nextButton;//播放下集

    private RelativeLayout episodesArea;//分集区域
    private GridView episodeGrid;
    private ListView episodeList;//分集集数
    private EpisodeGridAdapter episodeGridAdapter;
    private EpisodeListAdapter episodeListAdapter;
    /**
     * Host settings copied in by setInfo. getTvId, isGridEpisodeType, isSingleEpisodeType,
     * isLocalVideo and canDownload all read from this map.
     */
    private Map<String, String> params = new HashMap<>();

    private RelativeLayout definitionArea;//分辨率区域
    private ListView definitionList;//分辨率列表
    private DefinitionAdapter definitionAdapter;

    private RelativeLayout cacheArea;//缓存区域
    private CheckBox densityCheckBox;//密度过滤按钮
    private LinearLayout densityArea;//密度列表区域
    private ListView cacheList;//缓存列表
    private GridView cacheGrid;//缓存列表

    private CacheEpisodeListAdapter cacheListAdapter;
    private CacheEpisodeGridAdapter cacheGridAdapter;
    private CacheQualityAdapter densityAdapter;
    /**
     * True while the screen lock is on. While it is set, onTouch returns false without calling the
     * base handler, and setTopBottomVisible skips its base call and its button updates.
     */
    private boolean locked = false;
    /**
     * The selected episode found by setEpisodes. Its index is passed to playNextEpisode and
     * playReloadEpisode, and its isLast flag decides whether the next button may appear.
     */
    private EpisodeInfo currentEpisode;
    //剧集顺序
    private Comparator<EpisodeInfo> episodeOrder = (lhs, rhs) -> {
        // Orders episodes by their index strings converted to int, so "3" sorts before "10", which
        // plain string comparison would not do. Each side is converted with
        // ConvertUtil.stringToInt, with 1 as the second argument.
        int left = ConvertUtil.stringToInt(lhs.index, 1);
        int right = ConvertUtil.stringToInt(rhs.index, 1);
        // Equal numbers return 0, and Collections.sort is stable, so such episodes keep their
        // incoming order.
        if (left == right) {
            return 0;
        }
        return left < right ? -1 : 1;
    };
    /**
     * Receives the user's play, reload, next, definition, cache quality and caching actions. It
     * stays null until setOnPlayerActionListener runs, so each call site checks it first.
     */
    EpisodeListener actionListener;

    public MultiPlayerController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getViewLayoutId() {
        // The base class inflates this layout, so it has to contain every id looked up in
        // initViews.
        return R.layout.layout_multi_player;
    }

    @Override
    protected void initViews() {
        // Base views are bound first. Then every button, overlay and adapter here is created, so
        // any method that touches these fields depends on initViews having run.
        super.initViews();
        titleView = (TextView) findViewById(R.id.id_title_url);
        adTimeView = (TextView) findViewById(R.id.id_ad_time);
        lockButton = (ImageView) findViewById(R.id.lock_screen);
        lockButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.nice_next);
        episodesButton = (TextView) findViewById(R.id.select_episodes);
        cacheButton = (ImageView) findViewById(R.id.cache_episod);
        nextButton.setOnClickListener(this);
        episodesButton.setOnClickListener(this);
        cacheButton.setOnClickListener(this);
        //分集选择
        episodesArea = (RelativeLayout) findViewById(R.id.id_select_episodes_area);
        episodeGrid = (GridView) findViewById(R.id.id_episodes_grid);
        episodeGridAdapter = new EpisodeGridAdapter(getContext());
        episodeGrid.setAdapter(episodeGridAdapter);
        episodeList = (ListView) findViewById(R.id.id_episodes_list);
        episodeListAdapter = new EpisodeListAdapter(getContext());
        episodeList.setAdapter(episodeListAdapter);
        //清晰度选择
        definitionButton = (TextView) findViewById(R.id.id_select_definition);
        definitionButton.setOnClickListener(this);
        definitionArea = (RelativeLayout) findViewById(R.id.id_definition_area);
        definitionList = (ListView) findViewById(R.id.id_definition_list);
        definitionAdapter = new DefinitionAdapter(getContext());
        definitionList.setAdapter(definitionAdapter);
        //缓存区域
        cacheArea = (RelativeLayout) findViewById(R.id.id_cache_func_area);
        densityCheckBox = (CheckBox) findViewById(R.id.id_cache_density_select);
        cacheGrid = (GridView) findViewById(R.id.id_cache_grid);
        cacheGridAdapter = new CacheEpisodeGridAdapter(getContext());
        cacheGrid.setAdapter(cacheGridAdapter);
        cacheList = (ListView) findViewById(R.id.id_cache_list);
        cacheListAdapter = new CacheEpisodeListAdapter(getContext());
        cacheList.setAdapter(cacheListAdapter);

        densityArea = (LinearLayout) findViewById(R.id.id_cache_density_area);
        ListView densityList = (ListView) findViewById(R.id.id_cache_density_list);
        densityAdapter = new CacheQualityAdapter(getContext());
        densityList.setAdapter(densityAdapter);
        // onCheckedChanged shows densityArea, cacheList or cacheGrid, and all three are bound by
        // this point.
        densityCheckBox.setOnCheckedChangeListener(this);
        //空白取消时间
        definitionArea.findViewById(R.id.id_multi_player_touch).setOnClickListener(this);
        episodesArea.findViewById(R.id.id_multi_player_touch).setOnClickListener(this);
        cacheArea.findViewById(R.id.id_multi_player_touch).setOnClickListener(this);
    }

    @Override
    protected void updateProgress(int position) {
        // Only the seek bar is moved here; no time text is updated by this override.
        seekBar.setProgress(position);
    }

    @Override
    protected void setPlayState(int playState) {
        // The base handling runs first, then states 0, 7 and 9 adjust this overlay. The retry view
        // is changed only when playUrlType is 100; for other types it keeps whatever the base
        // class set.
        super.setPlayState(playState);
        switch (playState) {
            case 0:
                startView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                // State 0 swaps the start button for the loading view and shows a parsing message.
                loadingText.setText("拼命解析中...");
                break;
            case 7:
                if (playUrlType == 100) {
                    retryView.setVisibility(View.GONE);
                }
                break;
            case 9:
                // State 9 cancels the bar auto-hide timer, hides the bars and the loading view,
                // and shows the error view.
                cancelDismissTopBottomTimer();
                setTopBottomVisible(false);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                if (playUrlType == 100) {
                    retryView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetPlayer() {
        // Closes any open overlay and unlocks the screen. It clears LoochaCookie.needsRefresh,
        // which setLocked keeps equal to the lock state. The lock button returns to its unlocked
        // icon and stays hidden until setTopBottomVisible or setPlayerState shows it again.
        super.resetPlayer();
        if (episodesArea.getVisibility() == View.VISIBLE) {
            episodesArea.setVisibility(View.INVISIBLE);
        }
        if (definitionArea.getVisibility() == View.VISIBLE) {
            definitionArea.setVisibility(View.INVISIBLE);
        }
        if (cacheArea.getVisibility() == View.VISIBLE) {
            cacheArea.setVisibility(View.INVISIBLE);
            // If the box was checked, unchecking it fires onCheckedChanged. That hides densityArea
            // and brings back the grid or list inside the cache area.
            densityCheckBox.setChecked(false);
        }
        locked = false;
        LoochaCookie.needsRefresh = false;
        lockButton.setImageResource(R.drawable.ic_nice_player_unlock);
        lockButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked opens the quality list inside the cache area and hides both cache episode views.
        // Unchecked closes the list and shows only the view for the current layout: grid for type
        // 2, list otherwise.
        if (b) {
            // The arrow drawable on the right flips to match the open or closed state.
            densityCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nice_player_arrow_up, 0);
            densityArea.setVisibility(View.VISIBLE);
            cacheList.setVisibility(View.INVISIBLE);
            cacheGrid.setVisibility(View.INVISIBLE);
            return;
        }

        densityCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nice_player_arrow_down, 0);
        densityArea.setVisibility(View.INVISIBLE);
        if (isGridEpisodeType()) {
            cacheGrid.setVisibility(View.VISIBLE);
        } else {
            cacheList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not handled below, and the back button when the video is not both local and full
        // screen, fall through to the base controller.
        int id = v.getId();
        switch (id) {
            case R.id.lock_screen:
                // The toggled value goes through setLocked, which also passes it on to the
                // player's landscape lock.
                locked = !locked;
                setLocked(locked);
                break;
            case R.id.nice_next:
                if (actionListener != null) {
                    // Asks the host to play the episode after the current one, identified by the
                    // current index. The button is only made visible when currentEpisode exists
                    // and is not last.
                    actionListener.playNextEpisode(currentEpisode.index);
                }
                break;
            case R.id.id_select_definition://选择清晰度
                setTopBottomVisible(false);
                definitionArea.setVisibility(VISIBLE);
                // Opened from this button, a row tap switches the playback definition instead of
                // queueing a cache download.
                definitionAdapter.setCacheMode(false);
                break;
            case R.id.select_episodes:
                setTopBottomVisible(false);
                episodesArea.setVisibility(View.VISIBLE);
                // Both views are hidden first so that only the one matching the layout type shows.
                // Its adapter reloads the cached status from VideoCacheManager before display.
                episodeGrid.setVisibility(View.GONE);
                episodeList.setVisibility(View.GONE);
                if (isGridEpisodeType()) {
                    episodeGridAdapter.refreshStatus();
                    episodeGrid.setVisibility(View.VISIBLE);
                } else {
                    episodeListAdapter.refreshStatus();
                    episodeList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cache_episod:
                cacheGrid.setVisibility(View.GONE);
                cacheList.setVisibility(View.GONE);
                setTopBottomVisible(false);
                // Single-episode videos skip the episode picker. With more than one definition,
                // the user picks a quality in the definition overlay in cache mode; otherwise the
                // current episode is queued at once with no quality call.
                if (isSingleEpisodeType()) {
                    if (definitionAdapter.getCount() > 1) {
                        definitionArea.setVisibility(View.VISIBLE);
                        definitionAdapter.setCacheMode(true);
                    } else if (currentEpisode != null && actionListener != null) {//直接缓存，不选择清晰度
                        List<EpisodeInfo> list = new ArrayList<>();
                        list.add(currentEpisode);
                        actionListener.cacheEpisodes(list);
                        Toast.makeText(getContext(), getContext().getString(R.string.str_add_to_cache), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Multi-episode videos open the cache overlay with the grid or the list,
                    // refreshed from VideoCacheManager so episodes already being cached or cached
                    // show their icons.
                    if (isGridEpisodeType()) {
                        cacheGridAdapter.refreshStatus();
                        cacheGrid.setVisibility(View.VISIBLE);
                    } else {
                        cacheListAdapter.refreshStatus();
                        cacheList.setVisibility(View.VISIBLE);
                    }
                    cacheArea.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_multi_player_touch:
                // A tap on any overlay's empty area closes every open overlay; closing the cache
                // area also unchecks the density box.
                if (episodesArea.getVisibility() == View.VISIBLE) {
                    episodesArea.setVisibility(View.INVISIBLE);
                }
                if (definitionArea.getVisibility() == View.VISIBLE) {
                    definitionArea.setVisibility(View.INVISIBLE);
                }
                if (cacheArea.getVisibility() == View.VISIBLE) {
                    cacheArea.setVisibility(View.INVISIBLE);
                    densityCheckBox.setChecked(false);
                }
                break;
            case R.id.back:
                // For a local video in full screen, back leaves full screen, posts the string
                // "event_weex_page_finish" on the default EventBus and releases the player, in
                // place of the base back handling.
                if (isLocalVideo() && player.isFullScreen()) {
                    player.exitFullScreen();
                    EventBus.getDefault().post("event_weex_page_finish");
                    player.release();
                } else {
                    super.onClick(v);
                }

                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void setLocked(boolean locked) {
        // Locking hides the top bar, bottom bar and start button directly, because
        // setTopBottomVisible skips its base call while locked. Unlocking shows the bars through
        // setTopBottomVisible(true), which runs after the field is already false.
        player.setLandscapeLocked(locked);
        LoochaCookie.needsRefresh = locked;
        if (locked) {//锁屏
            topView.setVisibility(INVISIBLE);
            bottomView.setVisibility(INVISIBLE);
            startView.setVisibility(INVISIBLE);
        } else {
            setTopBottomVisible(true);
        }
        lockButton.setImageResource(locked ? R.drawable.ic_nice_player_locked : R.drawable.ic_nice_player_unlock);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While locked, the base controller's touch handling never runs and the touch is reported
        // as not consumed.
        if (!locked) {
            return super.onTouch(v, event);
        }
        return false;
    }

    @Override
    protected void setTopBottomVisible(boolean visible) {
        // When unlocked, the base call runs and the episode, next and definition buttons are
        // hidden. They come back only when playUrlType is 100, the bars are turning visible and
        // the player is full screen. Each then needs its own condition: more than one episode in
        // the active adapter, a current episode that is not last, or more than one definition or a
        // LOCAL tag.
        if (!locked) {
            super.setTopBottomVisible(visible);
            episodesButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            definitionButton.setVisibility(GONE);
            if (playUrlType == 100 && visible && player.isFullScreen()) {
                if (isGridEpisodeType() && episodeGridAdapter.getCount() > 1
                        || !isGridEpisodeType() && episodeListAdapter.getCount() > 1) {
                    episodesButton.setVisibility(VISIBLE);
                }
                if (currentEpisode != null && !currentEpisode.isLast) {
                    nextButton.setVisibility(VISIBLE);
                }
                if (definitionAdapter.getCount() > 1
                        || TextUtils.equals(String.valueOf(definitionButton.getTag(R.id.id_group_type)), "LOCAL")) {
                    definitionButton.setVisibility(VISIBLE);
                }
                // The cache button uses INVISIBLE rather than GONE when downloads are off, so its
                // space in the layout is kept.
                cacheButton.setVisibility(canDownload() ? VISIBLE : INVISIBLE);
            }
        }

        // The field is updated even while locked, when no views were changed above.
        topBottomVisible = visible;
        // The lock button shows only for playUrlType 100, visible bars and full screen. This line
        // runs while locked too, so the button stays reachable to unlock.
        lockButton.setVisibility(playUrlType != 100 || !visible || !player.isFullScreen() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void reloadEpisode() {
        // Nothing happens when no episode is selected or no listener is set.
        if (currentEpisode != null && actionListener != null) {
            actionListener.playReloadEpisode(currentEpisode.index);
        }
    }

    @Override
    protected void setPlayerState(int state) {
        // State 10 hides every overlay and the episode, next, definition and lock buttons. State
        // 11 with playUrlType 100 shows them again under the same conditions as
        // setTopBottomVisible, except that the lock button is shown unconditionally.
        super.setPlayerState(state);
        switch (state) {
            case 10:
                episodesArea.setVisibility(View.INVISIBLE);
                episodesButton.setVisibility(GONE);
                nextButton.setVisibility(GONE);
                definitionArea.setVisibility(View.INVISIBLE);
                definitionButton.setVisibility(GONE);
                cacheArea.setVisibility(View.INVISIBLE);
                lockButton.setVisibility(View.INVISIBLE);
                break;
            case 11:
                if (playUrlType == 100) {
                    if (isGridEpisodeType() && episodeGridAdapter.getCount() > 1
                            || !isGridEpisodeType() && episodeListAdapter.getCount() > 1) {
                        episodesButton.setVisibility(VISIBLE);
                    }
                    if (currentEpisode != null && !currentEpisode.isLast) {
                        nextButton.setVisibility(VISIBLE);
                    }
                    if (definitionAdapter.getCount() > 1
                            || TextUtils.equals(String.valueOf(definitionButton.getTag(R.id.id_group_type)), "LOCAL")) {
                        definitionButton.setVisibility(VISIBLE);
                    }
                    cacheButton.setVisibility(canDownload() ? VISIBLE : INVISIBLE);
                    lockButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void setTitle(String t, String adUrl) {
        // The text is always set, but the title is shown only when adUrl is non-empty.
        titleView.setText(t);
        titleView.setVisibility(TextUtils.isEmpty(adUrl) ? GONE : VISIBLE);
    }

    @Override
    protected void updateAdCountdown() {
        // Type 100 uses the base countdown. Type 101 shows player.getAdTime() divided by 1000 with
        // integer division, and any result at or below 0 shows as 0: 4500 gives 4, -1500 gives 0.
        // Other types show nothing.
        if (playUrlType == 100) {
            super.updateAdCountdown();
        } else if (playUrlType == 101) {
            long countdown = player.getAdTime() / 1000;
            adTimeView.setText(getContext().getString(R.string.str_second, countdown <= 0 ? 0 : countdown));
            adTimeView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置播放类型
     */
    @Override
    public void setPlayUrlType(int playUrlType) {
        super.setPlayUrlType(playUrlType);
        // The countdown view is hidden on every type change; updateAdCountdown shows it again only
        // for type 101.
        adTimeView.setVisibility(GONE);
    }

    public void setOnPlayerActionListener(EpisodeListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setInfo(Map<String, String> info) {
        // Replaces everything a previous call set. Later setEpisodes calls and the type helpers
        // read the new values.
        params.clear();
        params.putAll(info);
    }

    private String getTvId() {
        // The video id used to ask VideoCacheManager for cache status and to filter
        // refreshEpisodeStatus calls.
        return params != null ? params.get("id") : "";
    }

    private boolean isGridEpisodeType() {
        // Type 2 selects the grid adapters and type 1 marks a single-episode video. Any value
        // other than 2 uses the list adapters.
        return params != null && ConvertUtil.stringToInt(params.get("type")) == 2;
    }

    private boolean isSingleEpisodeType() {
        return params != null && ConvertUtil.stringToInt(params.get("type")) == 1;
    }

    private boolean isLocalVideo() {
        // Read only by the back button branch of onClick.
        return params != null && ConvertUtil.stringToBoolean(params.get("is_local"));
    }

    private boolean isLocalDefinition() {
        // True when setVideoContent tagged the button with the LOCAL default type. An unset tag
        // turns into the string "null", which does not match.
        return TextUtils.equals(String.valueOf(definitionButton.getTag(R.id.id_group_type)), "LOCAL");
    }

    /**
     * 是否可以下载: 本地视频没有缓存功能
     */
    private boolean canDownload() {
        // Downloading needs both a non-LOCAL definition and the "isDownload" param converting to
        // 1.
        return !isLocalDefinition() && (params != null && ConvertUtil.stringToInt(params.get("isDownload")) == 1);
    }

    public void setEpisodes(List<EpisodeInfo> list) {
        // A null list is treated as empty, so the chosen adapters are cleared.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Only the pair matching the current layout type is filled; the other pair keeps its
        // earlier contents.
        if (isGridEpisodeType()) {
            episodeGridAdapter.setEpisodes(list);
            cacheGridAdapter.setEpisodes(list);
        } else {
            episodeListAdapter.setEpisodes(list);
            cacheListAdapter.setEpisodes(list);
        }
        //剧集是乱序的，需要排序
        List<EpisodeInfo> l = new ArrayList<>(list);
        // Sorting a copy leaves the adapters in the given order. The copy holds the same
        // EpisodeInfo objects, so the isLast flag set below is seen through the adapters too.
        Collections.sort(l, episodeOrder);
        // The first selected episode in index order becomes current. It is last when nothing
        // follows it: with indexes 1, 2, 3 and "3" selected, 2 + 1 >= 3, so isLast is true. With
        // no selected episode, currentEpisode keeps its previous value.
        for (int index = 0, size = l.size(); index < size; index++) {
            EpisodeInfo info = l.get(index);
            if (ConvertUtil.returnBoolean(info.selected)) {
                currentEpisode = info;
                //是否是最后一集
                currentEpisode.isLast = index + 1 >= size;
                break;
            }
        }
    }

    public void setVideoContent(VideoData videoData) {
        // Status code -1004 puts the player into state 8 and shows the server's error text. The
        // definitions below are still loaded anyway.
        if (videoData != null && videoData.error != null && videoData.error.statusCode == -1004) {
            player.setPlayerState(8);
            errorText.setText(videoData.error.error);
        }
        // Rebuilds both the playback definitions and the cache quality list; null data empties
        // both.
        definitionAdapter.loadDefinitions(videoData);
        if (videoData != null && videoData.streams != null && !videoData.streams.isEmpty()) {
            // With at least one stream, the button shows the label for defaultType and keeps that
            // type as a tag, which isLocalDefinition and the visibility checks read.
            definitionButton.setText(toDefinitionLabel(videoData.defaultType));
            definitionButton.setTag(R.id.id_group_type, videoData.defaultType);
            player.setIsLocalCache(TextUtils.equals(videoData.defaultType, "LOCAL"));
            // A LOCAL default also tells the player it is playing a local cache, and it disables
            // the definition button.
            if (TextUtils.equals(videoData.defaultType, "LOCAL")) {
                definitionButton.setEnabled(false);
            } else {
                definitionButton.setEnabled(true);
            }
        }
    }

    public void setCacheDefaultType(String cacheQuality) {
        // Marks the matching cache quality as selected, updates the density box label and reports
        // the match to the listener.
        densityAdapter.selectQuality(cacheQuality);
    }

    public void refreshEpisodeStatus(String id) {
        // Ids for other videos are ignored. For this video, the cache adapter matching the layout
        // type re-reads its status so the cache overlay's icons update.
        if (TextUtils.equals(id, getTvId())) {
            if (isGridEpisodeType()) {
                if (cacheGridAdapter != null) {
                    cacheGridAdapter.refreshStatus();
                }
            } else {
                if (cacheListAdapter != null) {
                    cacheListAdapter.refreshStatus();
                }
            }
        }
    }


    /**
     * Maps the quality codes LD, SD, HD, TD and LOCAL to their display labels. Unknown, null or
     * empty codes give an empty string.
     */
    private String toDefinitionLabel(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "LD":
                    return "流畅";
                case "SD":
                    return "标清";
                case "HD":
                    return "高清";
                case "TD":
                    return "超清";
                case "LOCAL":
                    return "本地";
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Lists cache download qualities under the density check box.
     * DefinitionAdapter.loadDefinitions fills it, and a tap selects a quality and closes the list.
     */
    class CacheQualityAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<VideoStream> streams;

        public CacheQualityAdapter(Context context) {
            this.context = context;
            streams = new ArrayList<>();
        }

        public void setStreams(List<VideoStream> streams) {
            // The adapter keeps its own list: it copies the given items and treats null as empty.
            this.streams.clear();
            if (streams != null) {
                this.streams.addAll(streams);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return streams.size();
        }

        @Override
        public Object getItem(int position) {
            return streams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A row is inflated once and then reused through its ViewHolder tag. The click
                // listener is attached only at inflation, and each bind re-tags the current stream
                // so a recycled row reports the right item.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_density_item, null);
                viewHolder = new ViewHolder();
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.id_density_item);
                viewHolder.labelView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoStream stream = (VideoStream) getItem(position);
            viewHolder.labelView.setText(stream.getDesc());
            // Selected rows get the accent text color and the stroked background; others get white
            // text on a transparent background.
            viewHolder.labelView.setTextColor(stream.selected ? Color.parseColor("#02b8cd") : Color.WHITE);
            viewHolder.labelView.setBackgroundResource(stream.selected ? R.drawable.bg_corner_stroke_blue_5dp : com.teltano.loochadroid.vr.R.drawable.transparent);
            viewHolder.labelView.setTag(com.teltano.loochadroid.R.id.id_type, stream);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tapped row's stream supplies the type. The box is unchecked even without a tag,
            // which closes the list through onCheckedChanged.
            VideoStream stream = (VideoStream) v.getTag(com.teltano.loochadroid.R.id.id_type);
            if (stream != null) {
                selectQuality(stream.type);
            }
            densityCheckBox.setChecked(false);
        }

        public void selectQuality(String type) {
            // The label is set even when no stream matches. Only streams whose type equals the
            // argument get selected, and setCacheQuality is called once per match. For example,
            // "HD" among LD, SD, HD selects the third entry and reports "HD".
            densityCheckBox.setText(toDefinitionLabel(type));
            for (VideoStream stream : streams) {
                stream.selected = TextUtils.equals(stream.type, type);
                if (stream.selected && actionListener != null) {
                    actionListener.setCacheQuality(type);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Backs the definition overlay for two uses, chosen by cacheMode: switching the playback
     * definition, or choosing a quality when caching a single-episode video.
     */
    class DefinitionAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<VideoStream> streams;
        /**
         * Cache quality entries built fresh by loadDefinitions and handed to densityAdapter. They
         * are separate objects from the playback entries in streams.
         */
        List<VideoStream> cacheStreams;
        /**
         * Set by the controller's onClick before the overlay opens: false from the definition
         * button, true from the cache button for single-episode videos.
         */
        private boolean cacheMode = false;

        public DefinitionAdapter(Context context) {
            this.context = context;
            streams = new ArrayList<>();
            cacheStreams = new ArrayList<>();
        }

        public void loadDefinitions(VideoData data) {
            streams.clear();
            cacheStreams.clear();

            // Unless cacheQuality is non-empty and both qualities and streams are present, both
            // lists stay empty.
            if (data != null && !TextUtils.isEmpty(data.cacheQuality)
                    && data.qualities != null && data.streams != null) {
                // Walks qualities in order. Each non-LOCAL type gets a new cache entry, selected
                // when it equals cacheQuality, and a playback entry only when streams has that
                // key, selected when it equals defaultType. For example, [LOCAL, SD, HD] with a
                // stream only for SD gives cache entries SD and HD and the playback entry SD.
                for (String type : data.qualities) {
                    VideoStream stream = new VideoStream();
                    stream.type = type;
                    stream.selected = TextUtils.equals(data.cacheQuality, type);
                    if (TextUtils.equals(stream.type, "LOCAL")) {
                        continue;
                    }
                    cacheStreams.add(stream);

                    stream = data.streams.get(type);
                    if (stream != null) {
                        // The stream object from the map is changed in place to carry its type and
                        // selection.
                        stream.type = type;
                        stream.selected = TextUtils.equals(type, data.defaultType);
                        streams.add(stream);
                    }
                }
            }
            // The cache quality list is reset on every load, so it always follows the latest
            // VideoData.
            densityAdapter.setStreams(cacheStreams);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return streams.size();
        }

        @Override
        public Object getItem(int position) {
            return streams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_density_item, null);
                viewHolder = new ViewHolder();
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.id_density_item);
                viewHolder.labelView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoStream stream = (VideoStream) getItem(position);
            viewHolder.labelView.setText(stream.getDesc());
            viewHolder.labelView.setTextColor(stream.selected ? Color.parseColor("#02b8cd") : Color.WHITE);
            viewHolder.labelView.setBackgroundResource(stream.selected ? R.drawable.bg_corner_stroke_blue_5dp : com.teltano.loochadroid.vr.R.drawable.transparent);
            // The selected row is tagged with an empty string. In play mode, tapping it does
            // nothing; in cache mode, the empty tag is resolved back to the selected type.
            viewHolder.labelView.setTag(com.teltano.loochadroid.R.id.id_type, stream.selected ? "" : stream.type);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            String type = (String) v.getTag(com.teltano.loochadroid.R.id.id_type);
            // In cache mode the overlay closes, and the tapped or currently selected type becomes
            // the cache quality before the current episode is queued. In play mode, only a
            // non-empty tag, meaning a different definition, goes to the listener.
            if (cacheMode) {
                definitionArea.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(type)) {
                    // An empty tag means the selected row was tapped; this loop recovers its type,
                    // taking the last one if several are selected.
                    for (VideoStream stream : streams) {
                        if (stream.selected) {
                            type = stream.type;
                        }
                    }
                }
                if (actionListener != null) {
                    actionListener.setCacheQuality(type);
                    List<EpisodeInfo> list = new ArrayList<>();
                    list.add(currentEpisode);
                    actionListener.cacheEpisodes(list);
                    Toast.makeText(getContext(), getContext().getString(R.string.str_add_to_cache), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionListener != null && !TextUtils.isEmpty(type)) {
                    actionListener.selectedDefinition(type);
                }
            }
        }

        public void setCacheMode(boolean cacheMode) {
            this.cacheMode = cacheMode;
        }
    }

    /**
     * List layout of episodes in the cache overlay; a tap queues that single episode for caching.
     */
    class CacheEpisodeListAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<EpisodeInfo> episodes;

        public CacheEpisodeListAdapter(Context context) {
            this.context = context;
            episodes = new ArrayList<>();
        }

        public void setEpisodes(List<EpisodeInfo> episodes) {
            this.episodes.clear();
            if (episodes != null) {
                this.episodes.addAll(episodes);
            }
            notifyDataSetChanged();
        }

        public void refreshStatus() {
            // Copies the status of each episode VideoCacheManager holds for this video onto the
            // matching item here, found by indexOf and so by EpisodeInfo.equals. Unmatched entries
            // are ignored, and a null or empty result skips the redraw.
            List<EpisodeInfo> list = VideoCacheManager.getInstance().getEpisodes(getTvId());
            if (list != null && !list.isEmpty()) {
                for (EpisodeInfo liveInfo : list) {
                    int i = episodes.indexOf(liveInfo);
                    if (i != -1) {
                        episodes.get(i).status = liveInfo.status;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_episod_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_episod_list_title);
                viewHolder.titleView.setOnClickListener(this);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.id_episod_list_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EpisodeInfo info = (EpisodeInfo) getItem(position);
            if (info != null) {
                viewHolder.titleView.setText(info.value);
                viewHolder.titleView.setTag(com.teltano.loochadroid.vr.R.id.id_point, info);
                // Status 1 or 2 shows the caching icon and status 5 shows the cached icon; any
                // other status shows no icon. The title is colored by selection only in those
                // status cases.
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);

                switch (info.status) {
                    case 1:
                    case 2:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cache);
                        viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                        break;
                    case 5:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cached);
                        viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                        break;
                    default:
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag is the bound EpisodeInfo itself, set in getView, so a tap queues exactly
            // that episode.
            EpisodeInfo info = (EpisodeInfo) v.getTag(com.teltano.loochadroid.vr.R.id.id_point);
            if (info != null && actionListener != null) {
                List<EpisodeInfo> list = new ArrayList<>();
                list.add(info);
                MultiPlayerController.this.actionListener.cacheEpisodes(list);
            }
        }
    }

    /**
     * Grid-layout twin of CacheEpisodeListAdapter that uses the grid item layout, with the same
     * status icons and click handling.
     */
    class CacheEpisodeGridAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<EpisodeInfo> episodes;

        public CacheEpisodeGridAdapter(Context context) {
            this.context = context;
            episodes = new ArrayList<>();
        }

        public void setEpisodes(List<EpisodeInfo> episodes) {
            this.episodes.clear();
            if (episodes != null) {
                this.episodes.addAll(episodes);
            }
            notifyDataSetChanged();
        }

        public void refreshStatus() {
            // Same status copy as the list version, matched through EpisodeInfo.equals and skipped
            // when VideoCacheManager returns nothing.
            List<EpisodeInfo> list = VideoCacheManager.getInstance().getEpisodes(getTvId());
            if (list != null && !list.isEmpty()) {
                for (EpisodeInfo liveInfo : list) {
                    int i = episodes.indexOf(liveInfo);
                    if (i != -1) {
                        episodes.get(i).status = liveInfo.status;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_episod_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_episod_item);
                viewHolder.titleView.setOnClickListener(this);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.id_episod_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EpisodeInfo info = (EpisodeInfo) getItem(position);
            if (info != null) {
                viewHolder.titleView.setText(info.value);
                viewHolder.titleView.setTag(com.teltano.loochadroid.vr.R.id.id_point, info);
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);

                switch (info.status) {
                    case 1:
                    case 2:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cache);
                        viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                        break;
                    case 5:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cached);
                        viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                        break;
                    default:
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            EpisodeInfo info = (EpisodeInfo) v.getTag(com.teltano.loochadroid.vr.R.id.id_point);
            if (info != null && actionListener != null) {
                List<EpisodeInfo> list = new ArrayList<>();
                list.add(info);
                MultiPlayerController.this.actionListener.cacheEpisodes(list);
            }
        }
    }

    /**
     * Grid for the playback episode picker. Titles are colored by selection, only status 5 shows
     * an icon (the cached one), and a tap asks the host to play that episode by index.
     */
    private class EpisodeGridAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<EpisodeInfo> episodes;

        public EpisodeGridAdapter(Context context) {
            this.context = context;
            episodes = new ArrayList<>();
        }

        public void setEpisodes(List<EpisodeInfo> episodes) {
            this.episodes.clear();
            if (episodes != null) {
                this.episodes.addAll(episodes);
            }
            notifyDataSetChanged();
        }

        public void refreshStatus() {
            // Only the status is copied over; here it only decides whether the cached icon
            // appears.
            List<EpisodeInfo> list = VideoCacheManager.getInstance().getEpisodes(getTvId());
            if (list != null && !list.isEmpty()) {
                for (EpisodeInfo liveInfo : list) {
                    int i = episodes.indexOf(liveInfo);
                    if (i != -1) {
                        episodes.get(i).status = liveInfo.status;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_episod_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_episod_item);
                viewHolder.titleView.setOnClickListener(this);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.id_episod_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EpisodeInfo info = (EpisodeInfo) getItem(position);
            if (info != null) {
                viewHolder.titleView.setText(info.value);
                viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                // Unlike the cache adapters, the tag holds the index string. onClick passes it to
                // playEpisode and ignores empty values.
                viewHolder.titleView.setTag(com.teltano.loochadroid.vr.R.id.id_point, info.index);
                switch (info.status) {
                    case 5:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cached);
                        break;
                    default:
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            String index = (String) v.getTag(com.teltano.loochadroid.vr.R.id.id_point);
            if (!TextUtils.isEmpty(index) && actionListener != null) {
                actionListener.playEpisode(index);
            }
        }
    }

    /**
     * List-layout counterpart of EpisodeGridAdapter, with the same index tagging, status icon and
     * playEpisode call on tap.
     */
    private class EpisodeListAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<EpisodeInfo> episodes;

        public EpisodeListAdapter(Context context) {
            this.context = context;
            episodes = new ArrayList<>();
        }

        public void setEpisodes(List<EpisodeInfo> episodes) {
            this.episodes.clear();
            if (episodes != null) {
                this.episodes.addAll(episodes);
            }
            notifyDataSetChanged();
        }

        public void refreshStatus() {
            // Status is refreshed from VideoCacheManager when the episode overlay opens, so cached
            // episodes are marked.
            List<EpisodeInfo> list = VideoCacheManager.getInstance().getEpisodes(getTvId());
            if (list != null && !list.isEmpty()) {
                for (EpisodeInfo liveInfo : list) {
                    int i = episodes.indexOf(liveInfo);
                    if (i != -1) {
                        episodes.get(i).status = liveInfo.status;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_episod_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_episod_list_title);
                viewHolder.titleView.setOnClickListener(this);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.id_episod_list_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EpisodeInfo info = (EpisodeInfo) getItem(position);
            if (info != null) {
                viewHolder.titleView.setText(info.value);
                viewHolder.titleView.setTextColor(ConvertUtil.returnBoolean(info.selected) ? Color.parseColor("#02b8cd") : Color.WHITE);
                viewHolder.titleView.setTag(com.teltano.loochadroid.vr.R.id.id_point, info.index);
                switch (info.status) {
                    case 5:
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_episod_cached);
                        break;
                    default:
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            String index = (String) v.getTag(com.teltano.loochadroid.vr.R.id.id_point);
            if (!TextUtils.isEmpty(index) && actionListener != null) {
                actionListener.playEpisode(index);
            }
        }
    }

    /**
     * Holder shared by all adapters: episode rows use titleView and statusIcon, and quality rows
     * use only labelView.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView statusIcon;
        TextView labelView;
    }
}
