/*
 * Contract for the live room screen, covering both pushing and watching a stream. A caller can
 * query its state (streaming, playing, paused, recommendation dialog showing) and reach the
 * streaming manager, the seek bar and the silenced-viewer picker. It also pushes room data into
 * the view: chats, gifts, bonuses, notices, users, viewer counts, playback progress and time
 * ranges. Player control, meaning reset, stop and mute, goes through the same contract.
 */
package com.teltano.loochadroid.live.mvp.view;

import android.net.Uri;
import android.widget.SeekBar;

import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.campuscloud.ui.control.SilenceLookerSelectView;
import com.teltano.loochadroid.live.model.server.VideoBonus;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface LiveRoomView extends IViewDataLoading {
    Object getExtra();

    boolean isStreaming();

    boolean isPlaying();

    MediaStreamingManager getStreamingManager();

    void showLoading();

    void hideLoading();

    SilenceLookerSelectView getSilenceLookerView();

    boolean isRecommendDialogShowing();

    SeekBar getSeekBar();

    void showDuration(long duration);

    /**
     * The playback position arrives as a long and the cached amount as an int, so the view handles
     * two different types.
     */
    void showProgress(long position, int cacheDuration);

    /**
     * fromUser separates a range change made by the user, such as a seek bar drag, from one set by
     * code.
     */
    void showTimeRange(long startTime, long endTime, long currentTime, boolean fromUser);

    void showCover(Uri uri);

    void showBonus(VideoBonus bonus);

    void showChat(VideoChat chat);

    void showRoom(VideoRoom room);

    void showNotice(String anchorName, int viewerCount, String broadcastTime);

    void showUserInfo(String liveId, String liveNo);

    void showGiftResult(String name, String giftId, int giftCount, String extra);

    void showRoomInfo(String followState, String giftRank, String position);

    void showRoomList(String roomIds, String roomsTitle, List<VideoRoom> rooms);

    void showUsers(List<UserInfo> users);

    /**
     * The selected gift is passed alongside the full list so the view can mark which entry is
     * chosen.
     */
    void showGifts(List<CacheLiveGift> gifts, CacheLiveGift selectedGift);

    /**
     * isRoomChange travels with each chat batch so the view can tell a room switch apart from new
     * chats in the same room.
     */
    void showChats(List<VideoChat> chats, boolean isRoomChange);

    void refreshGifts();

    void resetPlayer();

    void setBonusCount(int bonusCount);

    void showToast(String msg);

    void showTitle(String title);

    void setViewerCount(int viewerCount);

    void showError(String errorInfo);

    void setMuted(boolean isMuted);

    void showPlayUrl(String uri);

    void showStatus(String statusMessage);

    void setFollowed(boolean result);

    void showCountdown(String time);

    void stopPlayer();

    boolean isPaused();
}
