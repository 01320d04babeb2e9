/*
 * Declares the server calls behind live rooms: chat, room lookup and creation, room lists, gifts,
 * membership, follows, sharing, anchor data, salary and payment URLs. Arguments are mostly session
 * ids, room ids or tokens passed as strings. Many results use the same model types that
 * CampusLiveResponse holds. Every method declares the status, HTTP and connection exceptions
 * except sendBatch, setRoomNotice and setRoomAlias, which declare no checked exceptions.
 */
package com.teltano.loochadroid.live.mvp.api;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.model.ShareUsers;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.model.server.AnchorCoverObj;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.AnchorSalary;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoChatFloor;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.model.server.VideoNotice;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.model.server.VideoRoomObj;
import com.teltano.loochadroid.live.model.server.VideoRoomRealTimeUser;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public interface LiveRoomApi extends BaseProcessor {
    public VideoChat sendChat(String roomId,VideoChat videoChat) throws HttpRequestStatusException,HttpException,ConnectException ;
    public VideoChatFloor getChatFloor(String sessionId, String num, String token,String tag)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Looks up a room by token alone and returns VideoRoom, whereas getVideoRoomObj needs both
     * room and roomToken and returns VideoRoomObj.
     */
    public VideoRoom getVideoRoom(String token)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Takes two CacheFile arguments, an int live_project and a public flag, along with meeid and
     * group_id. group_id is a Long, like AnchorInfo.groupId.
     */
    public VideoRoom createVideoRoom(String meeid, Long group_id, CacheFile cacheFile, CacheFile cacheFile1, int live_project, boolean isPublic)throws HttpRequestStatusException,HttpException,ConnectException;
    public VideoRoomObj getVideoRoomObj(String room, String roomToken)throws HttpRequestStatusException,HttpException,ConnectException;
    public VideoRoomRealTimeUser getRealTimeUser(String room, String token, String sign)throws HttpRequestStatusException,HttpException,ConnectException;
    public String shareRoom(String sessionId, ShareUsers shareUsers)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Returns boxed Void, whose only value is null, so callers learn of failure only through the
     * declared exceptions.
     */
    public Void setLiveState(int live_state, boolean keep_live)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Pages by cursor and int direction, whereas getRoomListPage below pages by page number and
     * size, filtered by keyword.
     */
    public List<VideoRoomElement> getRoomList(String cursor,int direction)throws HttpRequestStatusException,HttpException,ConnectException;
    public List<VideoRoomElement> getRoomListPage(String keyword, int page, int pageSize)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Takes the rooms as an IdList, while deleteMembers takes plain string ids.
     */
    public void deleteRooms(IdList rooms)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * total is a long count. reportGift below likewise takes a long count, with the recipients
     * passed as one finalSendIds string.
     */
    public void sendGift(String token, String gifId, long total, String anchor)throws HttpRequestStatusException,HttpException,ConnectException;
    public void sendBatch(String token,List<String> locals,List<Object> covers);
    public void uploadImages(ArrayList<CacheFile> files, ArrayList<CacheFile> alreadyExistFiles, CacheFile coverCacheFile)throws HttpRequestStatusException,HttpException,ConnectException;
    public void deleteMembers(List<String> roomIds)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Three calls return AnchorInfo: this one and getMyAnchorInfo, both without arguments, and
     * getAnchorInfoById, which is keyed by token.
     */
    public AnchorInfo getCurrentAnchor()throws HttpRequestStatusException,HttpException,ConnectException;
    public void refreshAnchor()throws HttpRequestStatusException,HttpException,ConnectException;
    public List<VideoFavorInfo> getFavorList(String sessionId)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Following needs both sessionId and room, while unfollowRoom takes only the room id.
     */
    public void followRoom(String sessionId, String room)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * direction is a String here, unlike the int direction of getRoomList, so callers pass its
     * text form.
     */
    public RewardList  getRewardList(String session,String cursor,String direction)throws HttpRequestStatusException,HttpException,ConnectException;
    public void reportGift(String sessionId, String giftId, long totalCount, String finalSendIds)throws HttpRequestStatusException,HttpException,ConnectException;
    public String getShareUrl(String token, int shareType)throws HttpRequestStatusException,HttpException,ConnectException;
    public void unfollowRoom(String roomId)throws HttpRequestStatusException,HttpException,ConnectException;
    public void setRoomNotice(String sessionId,String msg);
    public AnchorInfo getMyAnchorInfo()throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * group_id is a String, so a Long groupId from AnchorInfo must be converted before the call.
     */
    public void cancelOrder(String group_id)throws HttpRequestStatusException,HttpException,ConnectException;
    public String  getPayUrl(String sessionId,String payType)throws HttpRequestStatusException,HttpException,ConnectException;
    public AnchorSalary getAnchorSalary(String meeId)throws HttpRequestStatusException,HttpException,ConnectException;
    public void setRoomAlias(String sessionId,String msg);
    public List<VideoRoom> getLiveRooms()throws HttpRequestStatusException,HttpException,ConnectException;
    public ShareInfo getShareInfo(String token)throws HttpRequestStatusException,HttpException,ConnectException;
    public void endLive()throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Joining is keyed by sessionId, while leaving is keyed by roomId.
     */
    public void joinRoom(String sessionId)throws HttpRequestStatusException,HttpException,ConnectException;
    public AnchorCoverObj getAnchorCover()throws HttpRequestStatusException,HttpException,ConnectException;
    public void leaveRoom(String roomId)throws HttpRequestStatusException,HttpException,ConnectException;
    public VideoNotice getVideoNotice()throws HttpRequestStatusException,HttpException,ConnectException;
    public AnchorInfo getAnchorInfoById(String token)throws HttpRequestStatusException,HttpException,ConnectException;
    /**
     * Declared as Object, so callers must cast the result to the type the implementation returns.
     */
    public Object getRoomDetail(String token)throws HttpRequestStatusException,HttpException,ConnectException;
}
