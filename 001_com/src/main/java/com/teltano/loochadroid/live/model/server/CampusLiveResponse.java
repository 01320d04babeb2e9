/*
 * Response envelope whose fields each hold one kind of live payload, from rooms and chat to gifts,
 * anchors, rewards and salary. Jackson fills the fields by name and ignores unknown properties.
 * Any payload missing from the JSON stays null, so a reader checks the field it needs.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.VideoCloudCoinHisList;
import com.teltano.loochadroid.model.server.campus.AdvertInfoes;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.loochadroid.model.server.campus.ShareInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusLiveResponse extends BaseServerResponse {

    public PhotoSimpleInfo photoSimpleInfo;

    // 分类字段
    public VideoRoom videoRoom;
    public VideoChat videoChat;
    public VideoHis videoHis;
    public VideoRoomObj videoRoomObj;
    public VideoNotice videoNotice;
    public VideoGiftList videoGiftList;
    public VideoCloudCoinHisList videoCloudCoinHisList;
    public VideoRoomRealTimeUser videoRoomRealTimeUser;
    public VideoChatFloor videoChatFloor;
    public AnchorInfo anchorInfo;
    public ShareInfo shareInfo;
    public VideoFavorInfoList videoFavorInfoList;
    /**
     * The JSON key must be spelled rewardlist, with a lower-case l, to match this field.
     */
    public RewardList rewardlist;
    public AnchorCoverObj anchorCoverObj;
    public AdvertInfoes advertInfoes;
    public AnchorSalary anchorSalary;
}
