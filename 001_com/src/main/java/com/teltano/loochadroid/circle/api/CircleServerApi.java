/*
 * Declares the community-side server operations: editing, joining and leaving communities, posting
 * messages, banners, tasks, groups, complaints and reports. It extends BaseProcessor. Every method
 * declares ConnectException, HttpException and HttpRequestStatusException, so any call site must
 * handle or rethrow all three. Most parameters are plain String ids, so the compiler cannot catch
 * two ids passed in the wrong order.
 */
package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.BannerListObj;
import com.teltano.loochadroid.model.server.CMember;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.Communitys;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.model.server.ComplaintInfoObj;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.StationApplyInfo;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public interface CircleServerApi extends BaseProcessor {

    /**
     * Returns a Community as well as taking one, and the signature does not say whether the result
     * is the same object as the entity passed in.
     */
    Community updateCommunity(Community entity, String avatarUri) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * All three ids are Strings, so swapping communityId and memberUserId still compiles.
     */
    void kickMember(String communityId, String memberUserId, String schoolGroupId) throws ConnectException,HttpException, HttpRequestStatusException;

    void quitCommunity(String userId, String communityId) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * The final on flag has no effect on implementers or callers, because Java does not carry
     * final on parameters over from an interface method.
     */
    void postMessage(String userId, String communityId, final int flag, String object) throws ConnectException,HttpException, HttpRequestStatusException;

    void sendSpaceMessage(SpaceMessage spaceMessage, String fileName) throws HttpRequestStatusException, HttpException, ConnectException;

    void updateStatus(String communityId, int count) throws HttpRequestStatusException, HttpException, ConnectException;

    String getCircleTitle(String groupId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Returns a CommunityEntry from the cache package, the same type that saveCircleDetail takes.
     */
    CommunityEntry loadCircle(String id) throws ConnectException,HttpException, HttpRequestStatusException;

    void saveCircleDetail(CommunityEntry item) throws ConnectException,HttpException, HttpRequestStatusException;
    /**
     * pageSize is a String here, while getTaskReceiveList and getComplaintInfo take their page as
     * an int, so callers must format the number themselves.
     */
    Communitys getCommunities(String userId, String pageSize) throws ConnectException,HttpException, HttpRequestStatusException;

    BannerListObj getBannerList(String userId, String pageSize) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * size is also a String, and the result is a bare List rather than a wrapper object like
     * Communitys or BannerListObj.
     */
    List<RecommendSchool> getRecommendSchools(String userId, String size) throws ConnectException,HttpException, HttpRequestStatusException;

    void deleteCommunity(String id) throws HttpRequestStatusException, HttpException, ConnectException;

    void addMember(String id,CMember cMember,String avatarUri) throws ConnectException,HttpException, HttpRequestStatusException;

    void approveApply(String userId, String applyId) throws ConnectException,HttpException, HttpRequestStatusException;

    void applyStation(StationApplyInfo stationApplyInfo) throws ConnectException,HttpException, HttpRequestStatusException;

    void addTask(String id, CommunityTask communityTask, String avatarUri) throws ConnectException,HttpException, HttpRequestStatusException;

    Groups createGroup(String id, String name, String intro, String locationString) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * time, lastGId and count are all Strings, so numeric values must be converted by the caller.
     */
    void updateGroup(String communityId, String time, String lastGId, String count) throws ConnectException,HttpException, HttpRequestStatusException;

    void removeMember(String communityId,String id) throws ConnectException,HttpException, HttpRequestStatusException;

    CommunityTask getCommunityTask(String userId,String taskId) throws ConnectException,HttpException, HttpRequestStatusException;

    TaskReceiveListObj getTaskReceiveList(String userId, String communityId, int page) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * page comes before communityId here, the reverse of getTaskReceiveList's order, which matters
     * when switching between the two.
     */
    ComplaintInfoObj getComplaintInfo(int page, String communityId) throws ConnectException,HttpException, HttpRequestStatusException;

    ComplaintInfo getComplaint(String userId, String complaintId) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * cameraList is a raw ArrayList, so the compiler checks nothing about the elements callers put
     * in it.
     */
    void submitComplaint(ComplaintInfo complaintInfo, ArrayList cameraList) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * The boxed Void return type means an implementation can only return null.
     */
    Void sendReport(String appType, String title, String content,
                    String contact, String uri) throws HttpRequestStatusException, HttpException, ConnectException;


}
